/*
 * Shows a processed result image and offers restart, delete, save and several share actions. Two
 * images named after the stored processing time sit in filesDir: an original with the suffix
 * _o.jpg and a rendered one with _r.jpg. onResume loads both, onPause recycles them, and the
 * SettingsStore result status picks which one is shown and shared. Shaking the device, measured in
 * onSensorChanged, swaps the shown image and that status, while taps on the image slide the menus
 * in and out.
 */
package com.bravebex.boothcore.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.bravebex.app.activities.mFacebookShareActivity;
import com.bravebex.appclass.AppConstants;
import com.bravebex.appclass.ResourceIds;
import com.bravebex.boothcore.exceptions.BitmapLoadException;
import com.bravebex.boothcore.exceptions.SdCardException;
import com.bravebex.boothcore.util.AppEnvironment;
import com.bravebex.boothcore.util.BitmapUtils;
import com.bravebex.boothcore.util.DialogHelper;
import com.bravebex.boothcore.util.ImageStorage;
import com.bravebex.boothcore.util.SettingsStore;

import java.io.File;

/**
 * Displays the result and lets users share it.
 *
 */
public class ResultActivity extends Activity implements SensorEventListener,
OnClickListener {
	private SensorManager sensorManager;
	private Sensor accelerometer;
	/**
	 * Running shake score. On each event it loses 10% and gains the change in acceleration
	 * magnitude, and its absolute value is compared with 8 in onSensorChanged.
	 */
	private float shakeLevel;
	private float currentMagnitude;
	private float previousMagnitude;
	com.a.a.b facebookSession;

	private Button restartButton;
	private Button deleteButton;
	private Button facebookButton;
	private Button twitterButton;
	private Button mailButton;
	private Button shareButton;
	private Button saveButton;
	private ImageView mainImageView;

	/**
	 * Package-private, so the timer and listener classes in this package can reach these fields
	 * through the activity passed to their constructors.
	 */
	RelativeLayout menuTop;
	RelativeLayout menuTopPub;
	TableLayout menuBottom;

	Animation menuTopSlideDown;
	private Animation menuTopSlideUp;
	private Animation menuBottomSlideDown;
	Animation menuBottomSlideUp;
	private ResultRevealTimer revealTimer;
	private ResultShakeTimer shakeHintTimer;
	private ResultDelayTimer shakeDelayTimer;
	Animation shakeAnimation;

	ImageView shakeImageView;

	/**
	 * In the tap-toggle branch of onClick, menuOpen is true while the menus are hidden and false
	 * while they are shown.
	 */
	boolean menuOpen = false;
	private boolean menuAnimating = false;

	boolean shakeDetectionPaused = false;
	/**
	 * Within this class it is only ever set to false, so shake swapping stays off until code
	 * outside this class sets it true. Each swap clears it again.
	 */
	boolean shakeEnabled = false;

	/**
	 * While this flag is true, onSensorChanged ignores every event, so the image cannot be swapped
	 * while a share is under way.
	 */
	boolean shareInProgress = false;

	/**
	 * Both bitmaps are loaded in onResume and recycled and nulled in onPause.
	 */
	private Bitmap originalBitmap;
	private Bitmap renderedBitmap;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, whatever its request code, is passed on to facebookSession after the
		// superclass has seen it.
		facebookSession.a(requestCode, resultCode, data);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Nothing
	}

	/**
	 * Get the file to be shared, or null after showing the SD card error.
	 */
	private File getShareFile() {
		File file = null;
		// The size check always reads the _r.jpg file, even when the status selects the original.
		try {
			// Check if the full size image is small enough to be shared
			// without resizing
			if (ImageStorage.readImageSize(
					AppConstants.filesDir
					+ SettingsStore.getInstance(
							getApplicationContext())
							.getProcessingTime() + "_r.jpg").height > 480) {
				// Generate resized image if needed
				// Load full size image
				Bitmap loadedOriginal;
				if (SettingsStore.getInstance(getApplicationContext())
						.getResultStatus().equals("rendered")) {
					loadedOriginal = ImageStorage
							.loadSampledBitmap(
									AppConstants.filesDir
									+ SettingsStore
											.getInstance(
													getApplicationContext())
													.getProcessingTime()
													+ "_r.jpg", 0);
				} else {
					loadedOriginal = ImageStorage
							.loadSampledBitmap(
									AppConstants.filesDir
									+ SettingsStore
											.getInstance(
													getApplicationContext())
													.getProcessingTime()
													+ "_o.jpg", 0);
				}

				// Resize to max 480
				int targetHeight = 480;
				// The width keeps the aspect ratio with integer math: a 1200 x 1600 source gives
				// 1200 * 480 / 1600 = 360, so the shared copy is 360 x 480.
				int targetWidth = loadedOriginal.getWidth() * targetHeight
						/ loadedOriginal.getHeight();
				// The scaled copy is written in filesDir as _s.jpg at JPEG quality 70, and that
				// file is the one returned for sharing.
				ImageStorage.saveBitmap(
						BitmapUtils.scaleBitmap(loadedOriginal,
								targetWidth, targetHeight),
								AppConstants.filesDir,
								SettingsStore.getInstance(
										getApplicationContext())
										.getProcessingTime() + "_s.jpg",
										Bitmap.CompressFormat.JPEG, 70);

				// Set file reference
				file = new File(
						AppConstants.filesDir
						+ SettingsStore.getInstance(
								getApplicationContext())
								.getProcessingTime() + "_s.jpg");
			} else {
				// Set full size image file reference as no resized version is
				// needed
				if (SettingsStore.getInstance(getApplicationContext())
						.getResultStatus().equals("rendered")) {
					// At 480 pixels high or less, the stored file is shared as it is, chosen by
					// the same status check.
					file = new File(
							AppConstants.filesDir
							+ SettingsStore
									.getInstance(
											getApplicationContext())
											.getProcessingTime()
											+ "_r.jpg");
				} else {
					file = new File(
							AppConstants.filesDir
							+ SettingsStore
									.getInstance(
											getApplicationContext())
											.getProcessingTime()
											+ "_o.jpg");
				}
			}
		} catch (SdCardException e) {
			DialogHelper.createErrorDialog(this, getString(ResourceIds.getStringId("error_write_sd_card"))).show();
		} catch (BitmapLoadException ble) {
			DialogHelper.createErrorDialog(this, getString(ResourceIds.getStringId("error_read_sd_card"))).show();
		}
		return file;
	}

	/**
	 * Helper method for starting the intent-send-out for mail and share
	 * buttons.
	 */
	private void shareViaIntent(String targetType, String dialogTitle) {
		// Get the file to share
		File fileToShare = getShareFile();
		// getShareFile has already shown its error dialog, so nothing more is done here.
		if (fileToShare == null) {
			return;
		}

		// Create intent with share or email functionality
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType(targetType);
		intent.putExtra(Intent.EXTRA_SUBJECT,
				getString(ResourceIds.getStringId("email_subject")));
		// The body string is parsed as HTML into styled text before it is attached.
		intent.putExtra(Intent.EXTRA_TEXT,
				Html.fromHtml(getString(ResourceIds.getStringId("email_body"))));
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileToShare));

		// Send out intent
		this.startActivity(Intent.createChooser(intent, dialogTitle));
	}

	public void onClick(View v) {
		// Buttons and the image are matched by view id. menuTop and menuBottom also use this
		// listener but match no branch, so taps on them do nothing.
		if (v.getId() == restartButton.getId()) {
			// Restart basically means pressing back
			this.onBackPressed();
		} else if (v.getId() == deleteButton.getId()) {
			// Ask for confirmation before deleting
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The dialog cannot be cancelled, so the user must answer yes or no, and both
			// listeners are given this activity.
			builder.setMessage(getString(ResourceIds.getStringId("delete_message")))
			.setCancelable(false)
			.setPositiveButton(getString(android.R.string.yes),
					new DeleteTempFilesListener(this))
					.setNegativeButton(getString(android.R.string.no),
							new ResultDismissListener(this));
			AlertDialog alert = builder.create();
			alert.show();
		} else if (v.getId() == facebookButton.getId()) {
			// Get the stored Access Token
			String storedToken = SettingsStore.getInstance(
					getApplicationContext()).getFbAccessToken();

			// Get the stored Token Expiration
			long storedExpires = SettingsStore.getInstance(
					getApplicationContext()).getFbAccessExpires();

			// Make sure the Access Token is stored
			if (storedToken != null) {
				facebookSession.b(storedToken);
			}

			// Make sure the Token Expires is stored
			if (storedExpires != 0) {
				facebookSession.a(storedExpires);
			}

			// Only call authorize if the session is not valid
			if (!facebookSession.a()) {
				// Raising shareInProgress stops shake handling in onSensorChanged for as long as
				// the flag stays up. ShareResultCallback receives this activity.
				shareInProgress = true;
				facebookSession.a(this, new String[] { "publish_stream" },
						new ShareResultCallback(this));
			} else {
				// Share via Facebook
				AppEnvironment.getInstance(getApplicationContext()).setCallback(
						facebookSession);
				// The session has just been stored as the AppEnvironment callback, before the
				// share activity starts.
				startActivity(new Intent(ResultActivity.this,
						mFacebookShareActivity.class));
				shareInProgress = false;
			}
		} else if (v.getId() == twitterButton.getId()) {
			try {
				// Get the file to share
				File fileToShare = getShareFile();
				if (fileToShare == null) {
					return;
				}

				// Create intent for the Twitter app
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				// An explicit component is named, so if that app is not installed startActivity
				// throws and the catch below shows the notice with a download option.
				intent.setClassName("com.twitter.android",
				"com.twitter.android.PostActivity");
				intent.putExtra(Intent.EXTRA_TEXT,
						getString(ResourceIds.getStringId("twitter_app"))
						+ " ");
				intent.putExtra(android.content.Intent.EXTRA_STREAM,
						Uri.fromFile(fileToShare));

				// Send out intent
				ResultActivity.this.startActivity(intent);
			} catch (Exception e) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(ResourceIds.getStringId("twitter_notice")))
				.setCancelable(false)
				.setPositiveButton("Back", new ResultCancelListener(this))
				.setNegativeButton("Download Twitter",
						new TwitterDownloadListener(this));
				AlertDialog alert = builder.create();
				alert.show();
			}
		} else if (v.getId() == mailButton.getId()) {
			// The mail option uses text/html and the share option uses image/jpeg. Both go through
			// getShareFile and a chooser titled by the second argument.
			shareViaIntent("text/html", "Email:");
		} else if (v.getId() == shareButton.getId()) {
			shareViaIntent("image/jpeg", "Share:");
		} else if (v.getId() == saveButton.getId()) {
			// Ask for confirmation before saving
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(ResourceIds.getStringId("save_message")))
			.setCancelable(false)
			.setPositiveButton(getString(android.R.string.yes),
					new SaveImageListener(this))
					.setNegativeButton(getString(android.R.string.no),
							new ResultNoticeCancelListener(this));
			AlertDialog alert = builder.create();
			alert.show();
		} else if (v.getId() == mainImageView.getId()) {
			// Once the first tap has set menuAnimating, or while shakeDetectionPaused is set, taps
			// toggle the menus. Hiding starts the slide animations and then sets the views GONE,
			// while showing makes them visible first.
			if (shakeDetectionPaused || menuAnimating) {
				// Toggle the menus when tapping on the image
				if (!menuOpen) {
					menuOpen = !menuOpen;
					menuTop.startAnimation(menuTopSlideUp);
					menuBottom.startAnimation(menuBottomSlideDown);
					menuTop.setVisibility(View.GONE);
					menuBottom.setVisibility(View.GONE);
				} else {
					menuOpen = !menuOpen;
					menuTop.setVisibility(View.VISIBLE);
					menuBottom.setVisibility(View.VISIBLE);
					menuTop.startAnimation(menuTopSlideDown);
					menuBottom.startAnimation(menuBottomSlideUp);
				}
			} else {
				// Cancel the timer
				revealTimer.cancel();

				// Show the menus
				menuAnimating = true;
				menuTop.setVisibility(View.VISIBLE);
				menuBottom.setVisibility(View.VISIBLE);
				menuTop.startAnimation(menuTopSlideDown);
				menuBottom.startAnimation(menuBottomSlideUp);
				// Trace: the first tap leaves menuAnimating true and menuOpen false, so the next
				// tap enters the toggle branch, hides the menus and sets menuOpen to true.
				menuOpen = false;
			}
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Remove notification bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Set the layout
		setContentView(ResourceIds.getLayoutId("result_activity"));

		// Initialise the accelerometer
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// The sensor is only fetched here. The listener is registered in onResume and unregistered
		// in onPause.
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// Facebook connection code block
		facebookSession = new com.a.a.b(AppConstants.getAppId());

		// Initialise references
		// Menu top layout
		menuTop = (RelativeLayout) findViewById(ResourceIds.getViewId("menuTop"));

		menuTopPub = (RelativeLayout) findViewById(ResourceIds.getViewId("menuTopPub"));
		ResourceIds.getViewId("ad");

		// Menu bottom layout
		menuBottom = (TableLayout) findViewById(ResourceIds.getViewId("menuBottom"));

		// Main image
		mainImageView = (ImageView) findViewById(ResourceIds.getViewId("mainImageView"));
		mainImageView.setOnClickListener(this);
		menuTop.setOnClickListener(this);
		menuBottom.setOnClickListener(this);

		// Restart button
		restartButton = (Button) this.findViewById(ResourceIds.getViewId("restartButton"));
		restartButton.setOnClickListener(this);

		// Delete button
		deleteButton = (Button) this.findViewById(ResourceIds.getViewId("deleteButton"));
		deleteButton.setOnClickListener(this);

		// Facebook button
		facebookButton = (Button) this.findViewById(ResourceIds.getViewId("facebookButton"));
		facebookButton.setOnClickListener(this);

		// Twitter button
		twitterButton = (Button) this.findViewById(ResourceIds.getViewId("twitterButton"));
		twitterButton.setOnClickListener(this);

		// Mail button
		mailButton = (Button) this.findViewById(ResourceIds.getViewId("mailButton"));
		mailButton.setOnClickListener(this);

		// Share button
		shareButton = (Button) this.findViewById(ResourceIds.getViewId("shareButton"));
		shareButton.setOnClickListener(this);

		// Save button
		saveButton = (Button) this.findViewById(ResourceIds.getViewId("saveButton"));
		saveButton.setOnClickListener(this);

		// Menu animations
		menuBottomSlideDown = AnimationUtils.loadAnimation(this, ResourceIds.getAnimId("menu_bottom_slide_down"));
		menuBottomSlideUp = AnimationUtils.loadAnimation(this, ResourceIds.getAnimId("menu_bottom_slide_up"));
		menuTopSlideDown = AnimationUtils.loadAnimation(this, ResourceIds.getAnimId("menu_top_slide_down"));
		menuTopSlideUp = AnimationUtils.loadAnimation(this, ResourceIds.getAnimId("menu_top_slide_up"));

		// Shake image
		shakeImageView = (ImageView) findViewById(ResourceIds.getViewId("shakeImageView"));
		shakeImageView.setVisibility(View.GONE);

		// Start the timer threads
		shakeHintTimer = new ResultShakeTimer(this);
		// All three timers start on each creation and receive this activity. revealTimer is
		// cancelled on the first image tap, and a new delay timer starts after every shake swap.
		shakeHintTimer.start();

		revealTimer = new ResultRevealTimer(this);
		revealTimer.start();

		shakeDelayTimer = new ResultDelayTimer(this);
		shakeDelayTimer.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregister accelerometer listener
		sensorManager.unregisterListener(this);

		// Clean up
		mainImageView.setImageBitmap(null);
		// The image view is cleared above before recycling, so it never draws a recycled bitmap.
		// The fields are nulled so a second pause skips them.
		if(originalBitmap != null && !originalBitmap.isRecycled()) {
			originalBitmap.recycle();
			originalBitmap = null;
		}
		if(renderedBitmap != null && !renderedBitmap.isRecycled()) {
			renderedBitmap.recycle();
			renderedBitmap = null;
		}
	}

	protected void onResume() {
		super.onResume();
		// Register accelerometer listener
		sensorManager.registerListener(this, accelerometer,
				SensorManager.SENSOR_DELAY_UI);

		// Both images are reloaded on every resume because onPause recycled them. If loading
		// fails, the error dialog is shown and the image view stays empty.
		try {
			// Load original and rendered bitmaps
			originalBitmap = ImageStorage
					.loadSampledBitmap(
							AppConstants.filesDir
							+ SettingsStore.getInstance(
									getApplicationContext())
									.getProcessingTime() + "_o.jpg", 0);
			renderedBitmap = ImageStorage
					.loadSampledBitmap(
							AppConstants.filesDir
							+ SettingsStore.getInstance(
									getApplicationContext())
									.getProcessingTime() + "_r.jpg", 0);

			// Show the image matching the stored status
			if (SettingsStore.getInstance(getApplicationContext())
					.getResultStatus().equals("rendered")) {
				mainImageView.setImageBitmap(renderedBitmap);
			} else {
				mainImageView.setImageBitmap(originalBitmap);
			}
		} catch (BitmapLoadException e) {
			DialogHelper.createErrorDialog(
					this,
					getString(ResourceIds.getStringId("error_read_sd_card")))
					.show();
		}
	}

	public void onSensorChanged(SensorEvent e) {
		if (!shareInProgress) {
			float[] values = e.values;
			float x = values[0];
			float y = values[1];
			float z = values[2];
			previousMagnitude = currentMagnitude;
			// At rest the magnitude is about gravity, 9.81, so the difference between events stays
			// near zero and the score decays toward zero.
			currentMagnitude = (float) Math.sqrt((x * x + y * y + z * z));
			float difference = currentMagnitude - previousMagnitude;
			// Worked numbers: a score of 5 followed by a jump of 4 gives 5 * 0.9 + 4 = 8.5, which
			// passes the test below, and with no further change 8.5 decays to 7.65 on the next
			// event. A negative swing counts too, because the absolute value is tested.
			shakeLevel = shakeLevel * 0.9f + difference;

			// Check for shaking event
			if (Math.abs(shakeLevel) > 8.0f && shakeEnabled) {
				// Switch image file
				if (SettingsStore.getInstance(getApplicationContext())
						.getResultStatus().equals("rendered")) {
					// The swap writes the new status back to SettingsStore, so getShareFile and
					// the next onResume follow the image now shown.
					mainImageView.setImageBitmap(originalBitmap);
					SettingsStore.getInstance(getApplicationContext())
					.setResultStatus("original");
				} else {
					mainImageView.setImageBitmap(renderedBitmap);
					SettingsStore.getInstance(getApplicationContext())
					.setResultStatus("rendered");
				}

				// Disable the shake subroutine until the delay timer ends
				shakeEnabled = false;
				shakeDelayTimer = new ResultDelayTimer(this);
				shakeDelayTimer.start();
			}
		}
	}
}

/*
 * Lets the user pick a source picture, either from a camera activity or from any app that answers
 * ACTION_GET_CONTENT for images, and then starts a FaceCropTask on it. onClick launches the chosen
 * source for a result. onActivityResult shows a full-screen progress dialog, stores the picture's
 * path in imagePath and then runs the task with this activity. Subclasses must supply the crop
 * geometry through four abstract methods.
 */
package com.bravebex.boothcore.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;

import com.bravebex.app.activities.mCameraActivity;
import com.bravebex.appclass.AppConstants;
import com.bravebex.appclass.ResourceIds;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Enables user to choose a picture as input.
 *
 */
public abstract class InputChoiceActivity extends Activity implements
OnClickListener {

	/**
	 * These request codes tie the two startActivityForResult calls in onClick to the matching
	 * branches of onActivityResult.
	 */
	private static int REQUEST_CHOOSE_IMAGE = 48956;
	private static int REQUEST_CAMERA = 68615;
	private Button cameraButton;
	private Button chooseButton;
	Dialog dialog;
	int screenWidth;
	int screenHeight;
	/**
	 * Set just before each FaceCropTask starts, and may be null when a gallery URI cannot be
	 * resolved to a file path.
	 */
	String imagePath;

	/**
	 * Crop geometry hooks for subclasses, which take the detected face center and eye distance as
	 * inputs. None of them is called within this class.
	 */
	protected abstract int getCropLeft(float faceCenterX, int cropWidth);
	protected abstract int getCropTop(float faceCenterY, int eyeDistance, int cropHeight);
	protected abstract int getCropWidth(int eyeDistance);
	protected abstract int getCropHeight(int eyeDistance);
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results fall through without a dialog or a task.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CHOOSE_IMAGE) {
				Uri uri = data.getData();

				// Start face detection cropping

				dialog = new Dialog(this, ResourceIds.getStyleId("Dialog_Fullscreen"));
				dialog.setContentView(ResourceIds.getLayoutId("face_detection_popup"));
				dialog.show();

				// Get the image path
				// Try to load file path directly from a file URI
				if (uri.toString().startsWith("file://")) {
					imagePath = uri.toString().replaceAll("file://", "");
				} else {
					// Get file path through content resolver
					String[] projection = { MediaStore.Images.Media.DATA };
					// managedQuery ties the cursor to this activity's lifecycle, and only the DATA
					// column of the first row is read.
					Cursor cursor = managedQuery(uri, projection, null, null, null);
					// without a path the crop task shows the read error
					imagePath = null;
					if (cursor != null && cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						imagePath = cursor.getString(columnIndex);
					}
				}
				FaceCropTask task = new FaceCropTask(InputChoiceActivity.this);
				task.execute();
			} else if (requestCode == REQUEST_CAMERA) {
				// Start face detection cropping

				dialog = new Dialog(this, ResourceIds.getStyleId("Dialog_Fullscreen"));
				dialog.setContentView(ResourceIds.getLayoutId("face_detection_popup"));
				dialog.show();

				// Set the image path
				imagePath = AppConstants.tempDir + AppConstants.getCameraImageName();
				// The camera branch never reads the returned Intent, because the path assigned
				// above comes from the fixed temp directory and the camera image name.
				FaceCropTask task = new FaceCropTask(InputChoiceActivity.this);
				task.execute();
			}
		}
	}

	public void onClick(View v) {
		if (v.getId() == cameraButton.getId()) {
			// Start camera activity with result listener
			startActivityForResult(new Intent(InputChoiceActivity.this,
					mCameraActivity.class), REQUEST_CAMERA);
		} else if (v.getId() == chooseButton.getId()) {
			// Send intent to native gallery / file manager
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, REQUEST_CHOOSE_IMAGE);

		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Remove notification bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Set bitmap transparency
		this.getWindow().setFormat(PixelFormat.RGBA_8888);

		// Check if camera is available, assuming one camera if it cannot be
		// queried
		int cameras = 1;
		// getNumberOfCameras is looked up and invoked by reflection as a static method. If the
		// lookup or the call fails, the error is logged and cameras keeps its default of 1, which
		// leaves the camera button visible.
		try {
			Class<?> targetClass = Class.forName("android.hardware.Camera");
			if (targetClass != null) {
				@SuppressWarnings({ "unchecked", "rawtypes" })
				Method targetMethod = targetClass
				.getMethod("getNumberOfCameras");
				if (targetMethod != null) {
					Object result = targetMethod.invoke(null, (Object[]) null);
					cameras = ((Integer) result).intValue();
				}
			}
		} catch (ClassNotFoundException e) {
			Log.e("ERROR CAM:", "ClassNotFoundException"
					+ e.getLocalizedMessage());
		} catch (NoSuchMethodException e) {
			Log.e("ERROR CAM:", "NoSuchMethodException"
					+ e.getLocalizedMessage());
		} catch (IllegalAccessException e) {
			Log.e("ERROR CAM:", "IllegalAccessException"
					+ e.getLocalizedMessage());
		} catch (InvocationTargetException e) {
			Log.e("ERROR CAM:", "InvocationTargetException"
					+ e.getLocalizedMessage());
		} catch (SecurityException e) {
			Log.e("ERROR CAM:", "SecurityException" + e.getLocalizedMessage());
		}

		// Set the right content view
		setContentView(ResourceIds.getLayoutId("input_choice_activity"));

		// Setup camera button
		cameraButton = (Button) this.findViewById(ResourceIds.getViewId("cameraButton"));
		cameraButton.setOnClickListener(this);
		// INVISIBLE rather than GONE keeps the button's space in the layout, so the other controls
		// do not move.
		if (cameras <= 0) {
			// Hide button if no camera is found
			cameraButton.setVisibility(View.INVISIBLE);
		}

		// Choose button
		chooseButton = (Button) this.findViewById(ResourceIds.getViewId("chooseButton"));
		chooseButton.setOnClickListener(this);

		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
	}
}

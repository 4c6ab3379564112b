/*
 * Drives the result screen's buttons under Robolectric and checks what each leaves behind: files
 * copied or removed, intents started, dialogs shown and sign-in settings stored or cleared. Each
 * test calls launch first, which writes a rendered and an original image plus thumbnails, all
 * named from the processing time, and opens the screen. tap, press and sent then click views, let
 * the main looper run, and read back the newest dialog or the chooser's inner intent. The nested
 * provider records the media-scan requests the save action makes. The sign-in tests go on into the
 * share screen that the result screen starts, running its queued background work.
 */
package com.bravebex.boothcore.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.bravebex.AppTest;
import com.bravebex.app.activities.mFacebookShareActivity;
import com.bravebex.app.activities.mResultActivity;
import com.bravebex.appclass.AppConstants;
import com.bravebex.boothcore.util.SettingsStore;
import com.bravebex.resources.ViewIds;
import com.wonders.facetime.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J9 and J10: the result screen's actions and the Facebook share screen. */
@RunWith(RobolectricTestRunner.class)
public class ResultActionsTest extends AppTest {

	/** The phone's media provider: records the files it is asked to scan. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * The list is thread-safe because the scan request may arrive off the test thread while
		 * the test polls it. It is static so the test can read what the Robolectric-created
		 * instance recorded, and it is never cleared, so the save test reads only its first entry.
		 */
		static final List<String> scanned = new CopyOnWriteArrayList<String>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// The save test expects each recorded arg to be the canonical path of the file that
			// was saved.
			scanned.add(arg);
			return new Bundle();
		}

		/**
		 * onCreate returns true so the provider is usable; the other operations are not exercised
		 * and answer null or zero.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
	}

	private ResultActivity result;

	/**
	 * Both full-size images get the given height so the share tests control scaling, while the
	 * thumbnails stay 100 by 100. The processing time "2000" is the prefix of every file name, and
	 * status "rendered" makes the screen show and send the _r image.
	 */
	private void launch(int height) throws Exception {
		save(photo(300, height), AppConstants.filesDir, "2000_r.jpg");
		save(photo(300, height), AppConstants.filesDir, "2000_o.jpg");
		save(photo(100, 100), AppConstants.thumbsDir, "2000_r.jpg");
		save(photo(100, 100), AppConstants.thumbsDir, "2000_o.jpg");
		SettingsStore.getInstance(RuntimeEnvironment.getApplication()).setProcessingTime("2000");
		SettingsStore.getInstance(RuntimeEnvironment.getApplication()).setResultStatus("rendered");
		// setup() runs create, start and resume, so the buttons exist when this returns.
		result = Robolectric.buildActivity(mResultActivity.class).setup().get();
	}

	/**
	 * Idling the main looper lets the click's dialog be built and shown before the newest dialog
	 * is fetched; an earlier dialog would come back if the click showed none.
	 */
	private AlertDialog tap(int button) {
		result.findViewById(button).performClick();
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	/**
	 * The screen must start a chooser wrapping a SEND intent with the mail subject, and the inner
	 * intent is returned for type and stream checks. This consumes the next started activity, so
	 * each call must follow exactly one send.
	 */
	private Intent sent() {
		Intent chooser = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(result.getString(R.string.email_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		return send;
	}

	@Test
	public void saveCopiesTheShownSideToAgingBoothAndScansItAfterYes() throws Exception {
		// The recording provider is registered under the "media" authority before launch, so the
		// screen's scan request reaches it.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		launch(400);
		File saved = new File(AppConstants.outputDir + "2000_r.jpg");

		// No leaves nothing in the output folder.
		press(tap(ViewIds.saveButton), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(saved.exists());

		// Yes copies the shown side byte for byte from filesDir to outputDir under the same name.
		press(tap(ViewIds.saveButton), AlertDialog.BUTTON_POSITIVE);
		assertArrayEquals(Files.readAllBytes(new File(AppConstants.filesDir + "2000_r.jpg").toPath()), Files.readAllBytes(saved.toPath()));
		// The scan is requested asynchronously, so the test polls for up to 500 × 10 ms = 5 s
		// before reading the first entry.
		for (int i = 0; i < 500 && MediaProvider.scanned.isEmpty(); i++) {
			Thread.sleep(10);
		}
		assertEquals(saved.getCanonicalPath(), MediaProvider.scanned.get(0));

		// With the source gone the copy cannot be made, and the screen must answer with the
		// write-error dialog.
		new File(AppConstants.filesDir + "2000_r.jpg").delete();
		press(tap(ViewIds.saveButton), AlertDialog.BUTTON_POSITIVE);
		assertEquals(result.getString(R.string.error_write_sd_card), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void deleteRemovesTheFourFilesAfterYesAndGoesBackLikeRestart() throws Exception {
		// Yes on delete removes both sides from both folders and finishes the screen.
		launch(400);
		press(tap(ViewIds.deleteButton), AlertDialog.BUTTON_POSITIVE);
		for (String dir : new String[] { AppConstants.filesDir, AppConstants.thumbsDir }) {
			assertFalse(new File(dir + "2000_r.jpg").exists());
			assertFalse(new File(dir + "2000_o.jpg").exists());
		}
		assertTrue(result.isFinishing());

		// A fresh launch rewrites the files; restart must close the screen just as delete did.
		launch(400);
		result.findViewById(ViewIds.restartButton).performClick();
		assertTrue(result.isFinishing());
	}

	@Test
	public void mailAndShareSendTheImageWithSubjectAndBody() throws Exception {
		launch(400);
		result.findViewById(ViewIds.mailButton).performClick();
		Intent mail = sent();
		// Mail sends HTML-typed text with the rendered file attached as a file Uri.
		assertEquals("text/html", mail.getType());
		assertEquals(Uri.fromFile(new File(AppConstants.filesDir + "2000_r.jpg")), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("aged by Aging Booth"));

		// Switching the stored status to original makes share pick the _o image, typed as JPEG.
		SettingsStore.getInstance(result).setResultStatus("original");
		result.findViewById(ViewIds.shareButton).performClick();
		Intent share = sent();
		assertEquals("image/jpeg", share.getType());
		assertEquals(Uri.fromFile(new File(AppConstants.filesDir + "2000_o.jpg")), share.getParcelableExtra(Intent.EXTRA_STREAM));

		// With the rendered file gone, mail shows the read-error dialog and starts no activity.
		new File(AppConstants.filesDir + "2000_r.jpg").delete();
		assertEquals(result.getString(R.string.error_read_sd_card), shadowOf(tap(ViewIds.mailButton)).getMessage());
		assertNull(shadowOf(result).getNextStartedActivity());
	}

	@Test
	public void aTallImageIsSharedAsACopy480High() throws Exception {
		// At 800 high the image is shared as a separate scaled copy, 2000_s.jpg. Because 480 / 800
		// = 0.6, the 300-wide image becomes 180 wide.
		launch(800);
		result.findViewById(ViewIds.shareButton).performClick();
		File copy = new File(AppConstants.filesDir + "2000_s.jpg");
		assertEquals(Uri.fromFile(copy), sent().getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(480, BitmapFactory.decodeFile(copy.getPath()).getHeight());
		assertEquals(180, BitmapFactory.decodeFile(copy.getPath()).getWidth());
	}

	@Test
	public void twitterGoesToTheTwitterApp() throws Exception {
		launch(400);
		result.findViewById(ViewIds.twitterButton).performClick();
		Intent tweet = shadowOf(result).getNextStartedActivity();
		assertEquals("com.twitter.android", tweet.getComponent().getPackageName());
		// The text is the twitter_app string followed by one space.
		assertEquals(result.getString(R.string.twitter_app) + " ", tweet.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void withoutTheTwitterAppANoticeOffersBackOrTheDownload() throws Exception {
		// With activity checking on, starting an intent that no installed app resolves throws,
		// which sends the screen down its notice path.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		launch(400);
		AlertDialog notice = tap(ViewIds.twitterButton);
		assertEquals(result.getString(R.string.twitter_notice), shadowOf(notice).getMessage());
		// Positive only dismisses the notice.
		press(notice, AlertDialog.BUTTON_POSITIVE);
		assertFalse(notice.isShowing());

		notice = tap(ViewIds.twitterButton);
		// Checking is turned off before the negative button, so the store intent is recorded
		// instead of throwing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		press(notice, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("market://details?id=com.twitter.android", shadowOf(result).getNextStartedActivity().getDataString());
	}

	@Test
	public void facebookSignsInThenPostsThePhotoAndMessage() throws Exception {
		File posts = Files.createTempDirectory("posts").toFile();
		// The signin.dir property points posts at a fresh temp folder, so the listing below sees
		// only this test's two files.
		System.setProperty("signin.dir", posts.getPath());
		launch(400);
		result.findViewById(ViewIds.facebookButton).performClick();
		// Sign-in completes within the click and stores an access token before the share screen is
		// started.
		assertTrue(SettingsStore.getInstance(result).getFbAccessToken() != null);
		Intent shareScreen = shadowOf(result).getNextStartedActivity();
		assertEquals(mFacebookShareActivity.class.getName(), shareScreen.getComponent().getClassName());

		FacebookShareActivity share = Robolectric.buildActivity(mFacebookShareActivity.class, shareScreen).setup().get();
		// This runs the share screen's queued background work, which loads the account name and
		// the thumbnail.
		runTasks();
		assertEquals("Local User", share.accountNameView.getText().toString());
		assertTrue(((android.widget.ImageView) share.findViewById(ViewIds.thumbImageView)).getDrawable() != null);
		share.messageEditText.setText("Me, later");
		share.findViewById(ViewIds.postButton).performClick();
		// The progress dialog stays up while the post is queued and closes once runTasks completes
		// it.
		assertTrue(share.progressDialog.isShowing());
		runTasks();
		assertFalse(share.progressDialog.isShowing());
		assertTrue(share.isFinishing());
		File[] kept = posts.listFiles();
		// One post leaves two files, the message as .txt and the photo. A height of 400 shows the
		// full-size image was posted, not the 100-high thumbnail.
		assertEquals(2, kept.length);
		for (File file : kept) {
			if (file.getName().endsWith(".txt")) {
				assertEquals("Me, later", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
			} else {
				assertEquals(400, BitmapFactory.decodeFile(file.getPath()).getHeight());
			}
		}
	}

	@Test
	public void aStoredSessionOpensTheShareScreenAtOnceAndDisconnectForgetsIt() throws Exception {
		// A token with an expiry one minute ahead is still valid at launch, so the click skips
		// sign-in and keeps the stored token.
		SettingsStore.getInstance(RuntimeEnvironment.getApplication()).setFbAccessToken("stored");
		SettingsStore.getInstance(RuntimeEnvironment.getApplication()).setFbAccessExpires(System.currentTimeMillis() + 60000);
		launch(400);
		result.findViewById(ViewIds.facebookButton).performClick();
		assertEquals("stored", SettingsStore.getInstance(result).getFbAccessToken());
		Intent shareScreen = shadowOf(result).getNextStartedActivity();
		assertEquals(mFacebookShareActivity.class.getName(), shareScreen.getComponent().getClassName());

		FacebookShareActivity share = Robolectric.buildActivity(mFacebookShareActivity.class, shareScreen).setup().get();
		// Disconnect clears both settings, setting the token to null and the expiry to 0, and
		// closes the share screen.
		share.findViewById(ViewIds.decoButton).performClick();
		assertNull(SettingsStore.getInstance(result).getFbAccessToken());
		assertEquals(0, SettingsStore.getInstance(result).getFbAccessExpires());
		assertFalse(share.session.a());
		assertTrue(share.isFinishing());
	}

	@Test
	public void aPostOnAnExpiredSessionSaysSoAndForgetsTheSession() throws Exception {
		// The token is stored with no expiry setting.
		SettingsStore.getInstance(RuntimeEnvironment.getApplication()).setFbAccessToken("stored");
		launch(400);
		result.findViewById(ViewIds.facebookButton).performClick();
		FacebookShareActivity share = Robolectric.buildActivity(mFacebookShareActivity.class, shadowOf(result).getNextStartedActivity()).setup().get();
		runTasks();
		// After a(1L), the post is expected to fail with the message "Session expired".
		share.session.a(1L);
		share.findViewById(ViewIds.postButton).performClick();
		// the upload runs on a background thread, as on the phone
		Thread upload = new Thread(tasks.remove(0));
		upload.start();
		upload.join();
		// The upload's outcome is posted to the main looper. Idling runs it, which shows the error
		// dialog and dismisses the progress dialog.
		idle();
		AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Session expired", shadowOf(expired).getMessage());
		assertFalse(share.progressDialog.isShowing());
		// The neutral button forgets the stored token and finishes the share screen.
		press(expired, AlertDialog.BUTTON_NEUTRAL);
		assertNull(SettingsStore.getInstance(result).getFbAccessToken());
		assertTrue(share.isFinishing());
	}
}

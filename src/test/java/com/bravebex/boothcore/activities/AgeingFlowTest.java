/*
 * Follows a photo from the gallery pick through the face crop, then through the compute screen,
 * and also checks the warp mesh on its own. DeviceFaceDetector replaces FaceDetector, so a chosen
 * photo yields one face at a fixed place. choose drives the pick through mInputChoiceActivity, and
 * runTasks then lets the crop proceed. The crop writes start.png to tempDir and sets landmarks in
 * AppEnvironment's cache. mComputeActivity is run from such a start.png and cache, and it writes
 * the original and aged files and opens mResultActivity.
 */
package com.bravebex.boothcore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Environment;

import com.bravebex.AppTest;
import com.bravebex.app.activities.mComputeActivity;
import com.bravebex.app.activities.mInputChoiceActivity;
import com.bravebex.app.activities.mPlaceMarkersActivity;
import com.bravebex.app.activities.mResultActivity;
import com.bravebex.appclass.AppConstants;
import com.bravebex.boothcore.model.FaceLandmarks;
import com.bravebex.boothcore.util.AppEnvironment;
import com.bravebex.boothcore.util.ImageSize;
import com.bravebex.boothcore.util.SettingsStore;
import com.bravebex.boothcore.util.Vec2;
import com.bravebex.boothcore.warp.WarpEngine;
import com.bravebex.resources.ViewIds;
import com.wonders.facetime.R;

import java.io.File;
import java.lang.reflect.Constructor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** J4 and J7: choosing a photo, cropping the face, computing the aged face. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AgeingFlowTest extends AppTest {

	/** The device's face detector: finds one face, with its eyes' midpoint at (x, y). */
	@Implements(FaceDetector.class)
	public static class DeviceFaceDetector {
		/**
		 * The midpoint (300, 300) and the 60-pixel eye distance are the inputs from which the
		 * first test's crop and marker positions follow.
		 */
		static final float x = 300, y = 300, eyesDistance = 60;
		@RealObject FaceDetector detector;

		@Implementation
		protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) throws Exception {
			// FaceDetector.Face has no public constructor, so one is built by reflection and its
			// private fields are set directly.
			Constructor<FaceDetector.Face> face = FaceDetector.Face.class.getDeclaredConstructor(FaceDetector.class);
			face.setAccessible(true);
			faces[0] = face.newInstance(detector);
			// Only faces[0] is filled, and the returned 1 is the number of faces found.
			ReflectionHelpers.setField(faces[0], "mConfidence", 0.6f);
			ReflectionHelpers.setField(faces[0], "mMidPointX", x);
			ReflectionHelpers.setField(faces[0], "mMidPointY", y);
			ReflectionHelpers.setField(faces[0], "mEyesDist", eyesDistance);
			return 1;
		}
	}

	private static void assertPoint(int x, int y, Point point) {
		assertEquals(new Point(x, y), point);
	}

	/** Chooses the file in the gallery; the crop task is held until runTasks(). */
	private InputChoiceActivity choose(File file) {
		mInputChoiceActivity activity = Robolectric.buildActivity(mInputChoiceActivity.class).setup().get();
		activity.findViewById(ViewIds.chooseButton).performClick();
		// The choose button must start an ACTION_GET_CONTENT pick, which the test then answers
		// with the file's Uri.
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		return activity;
	}

	private static File galleryPhoto() throws Exception {
		// A 600x800 photo is large enough to hold the 180x264 face crop at (210, 198).
		return save(photo(600, 800), Environment.getExternalStorageDirectory() + "/DCIM/", "face.jpg");
	}

	private static void assertStarted(Class<?> screen, Activity from) {
		assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(shadows = DeviceFaceDetector.class)
	public void aChosenPhotoIsCroppedAroundTheFaceAndOpensTheMarkers() throws Exception {
		InputChoiceActivity activity = choose(galleryPhoto());
		// The dialog shows while the crop waits and is set to null once the crop finishes.
		assertTrue(activity.dialog.isShowing());

		runTasks();
		assertNull(activity.dialog);
		assertStarted(mPlaceMarkersActivity.class, activity);
		Bitmap start = BitmapFactory.decodeFile(AppConstants.tempDir + "start.png");
		// 180 × 16/9 = 320 and 264 × 16/9 = 469.3, which is stored as 470 rows.
		assertEquals(320, start.getWidth());
		assertEquals(470, start.getHeight());
		// the face's 180x264 crop at (210, 198) is scaled by 16/9 to the screen
		FaceLandmarks face = AppEnvironment.getInstance(activity).getCache();
		// Left eye: 300 − 30 = 270 in the photo, and (270 − 210) × 16/9 = 106.7, read as 107. Its
		// y is (300 − 198) × 16/9 = 181.3, read as 181.
		assertPoint(107, 181, face.getLeftEye());
		assertPoint(213, 181, face.getRightEye());
		assertPoint(160, 287, face.getMouth());
		assertPoint(160, 393, face.getChin());
	}

	@Test
	public void withoutAFaceTryCropsTheCentreWithDefaultMarkersAndCancelOnlyCloses() throws Exception {
		File file = galleryPhoto();
		InputChoiceActivity activity = choose(file);
		// Without the DeviceFaceDetector shadow no face is found, so the no-face dialog appears.
		runTasks();
		AlertDialog noFace = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.no_faces_detected_title), shadowOf(noFace).getTitle());
		// The negative button only closes the dialog: nothing is started and no start.png is
		// written.
		noFace.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(noFace.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(new File(AppConstants.tempDir + "start.png").exists());

		// The same file is chosen again, and this time the positive button goes on with the centre
		// crop.
		activity = choose(file);
		runTasks();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertStarted(mPlaceMarkersActivity.class, activity);
		assertEquals(320, BitmapFactory.decodeFile(AppConstants.tempDir + "start.png").getWidth());
		FaceLandmarks face = AppEnvironment.getInstance(activity).getCache();
		// The default markers sit on a 64-pixel spacing about x = 160: eyes at 128 and 192, with
		// the mouth 64 and the chin 128 below the eyes.
		assertPoint(128, 156, face.getLeftEye());
		assertPoint(192, 156, face.getRightEye());
		assertPoint(160, 220, face.getMouth());
		assertPoint(160, 284, face.getChin());
	}

	@Test
	public void anUnreadablePhotoShowsTheReadErrorAndAnUnwritableCropTheWriteError() throws Exception {
		// A missing file yields the read error dialog and no next screen.
		InputChoiceActivity activity = choose(new File(Environment.getExternalStorageDirectory(), "DCIM/missing.jpg"));
		runTasks();
		assertEquals(activity.getString(R.string.error_read_sd_card), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Kept so the next case can show that it raises a new dialog instead of leaving this one
		// as the latest.
		AlertDialog readError = ShadowAlertDialog.getLatestAlertDialog();

		// a gallery whose provider gives no file path
		activity = Robolectric.buildActivity(mInputChoiceActivity.class).setup().get();
		activity.findViewById(ViewIds.chooseButton).performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		runTasks();
		assertNotSame(readError, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(activity.getString(R.string.error_read_sd_card), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// A directory named start.png makes writing the crop fail, so the positive button leads to
		// the write error.
		new File(AppConstants.tempDir + "start.png").mkdirs();
		activity = choose(galleryPhoto());
		runTasks();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(activity.getString(R.string.error_write_sd_card), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void computeAgesTheFaceSavesTheFilesAndOpensTheResult() throws Exception {
		// Prepares what the crop and marker steps leave behind: a 320x470 start.png and landmarks
		// in the shared cache.
		save(photo(320, 470), AppConstants.tempDir, "start.png");
		FaceLandmarks face = AppEnvironment.getInstance(RuntimeEnvironment.getApplication()).getCache();
		face.setEyeDistance(64);
		face.setLeftEye(new Point(128, 156));
		face.setRightEye(new Point(192, 156));
		face.setMouth(new Point(160, 250));
		face.setChin(new Point(160, 300));

		// the user leaves the screen for a moment
		mComputeActivity activity = Robolectric.buildActivity(mComputeActivity.class).setup().pause().resume().get();
		runTasks();

		assertStarted(mResultActivity.class, activity);
		assertTrue(activity.isFinishing());
		SettingsStore settings = SettingsStore.getInstance(activity);
		assertEquals("rendered", settings.getResultStatus());
		// The processing time string names both files in filesDir and in thumbsDir, with _r for
		// the aged face and _o for the original.
		String t = settings.getProcessingTime();
		for (String name : new String[] { "_r.jpg", "_o.jpg" }) {
			assertTrue(new File(AppConstants.filesDir + t + name).length() > 0);
			assertTrue(new File(AppConstants.thumbsDir + t + name).length() > 0);
		}
		Bitmap aged = BitmapFactory.decodeFile(AppConstants.filesDir + t + "_r.jpg");
		Bitmap original = BitmapFactory.decodeFile(AppConstants.filesDir + t + "_o.jpg");
		assertEquals(original.getWidth(), aged.getWidth());
		int changed = 0;
		// Every fourth pixel in each direction is compared on its low byte, the blue channel of an
		// ARGB int. A gap over 30 counts as changed, and more than 100 such samples shows the face
		// was altered.
		for (int y = 0; y < aged.getHeight(); y += 4) {
			for (int x = 0; x < aged.getWidth(); x += 4) {
				if (Math.abs((aged.getPixel(x, y) & 0xff) - (original.getPixel(x, y) & 0xff)) > 30) {
					changed++;
				}
			}
		}
		assertTrue("changed samples: " + changed, changed > 100);
	}

	@Test
	public void aDragWarpsTheMeshFromItsStartToItsEnd() {
		WarpEngine engine = new WarpEngine(100, 100);
		engine.setCellSize(new ImageSize(10, 10));
		// A 100x100 image with 10x10 cells gives an 11x11 grid of vertices.
		engine.init();
		engine.applyDrag(Vec2.of(50, 50), Vec2.of(60, 50), 25);
		// the vertex at the start, (50, 50), is carried to the end, (60, 50)
		int start = 2 * (11 * 5 + 5);
		assertEquals(0.2f, engine.warp.vertices[start], 0.001f);
		assertEquals(0f, engine.warp.vertices[start + 1], 0.001f);
	}
}

/*
 * Drives mCameraActivity through Robolectric's ShadowCamera with two replacements. DeviceCamera
 * returns a prepared JPEG as its photo, and its open can be made to throw. NoDisplayCamera cannot
 * have its preview set on a surface. backCamera registers a back camera at 90 degrees and resets
 * DeviceCamera's static fields before each test. open builds the screen and fires the surface
 * callbacks by hand, and the tests then tap buttons and read visibility, preview state, dialogs
 * and whether the screen finishes.
 */
package com.bravebex.boothcore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.view.SurfaceHolder;
import android.view.View;

import com.bravebex.AppTest;
import com.bravebex.app.activities.mCameraActivity;
import com.bravebex.app.activities.mInputChoiceActivity;
import com.bravebex.app.activities.mPlaceMarkersActivity;
import com.bravebex.appclass.AppConstants;
import com.bravebex.resources.ViewIds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

/** J5: the camera screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTest.DeviceCamera.class)
public class CameraTest extends AppTest {

	/**
	 * The device's camera: a photo taken is this JPEG, and taking it stops the preview. While
	 * unreachable, its camera service cannot be reached.
	 */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		/**
		 * These are static because Robolectric creates the shadow instances itself, so the tests
		 * set the fields directly.
		 */
		static byte[] jpeg;
		static boolean unreachable;

		@Implementation
		protected static Camera open() {
			// The no-argument open goes through open(0), so the unreachable check applies to it as
			// well.
			return open(0);
		}

		@Implementation
		protected static Camera open(int id) {
			if (unreachable) {
				throw new RuntimeException("Fail to connect to camera service");
			}
			return ShadowCamera.open(id);
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
			// The preview is stopped before the callback, as on a device after a picture, and the
			// retake test relies on this.
			stopPreview();
			jpegCallback.onPictureTaken(jpeg, null);
		}
	}

	/** A device camera whose preview cannot be set on the screen's surface. */
	@Implements(Camera.class)
	public static class NoDisplayCamera extends ShadowCamera {
		@Implementation
		protected void setPreviewDisplay(SurfaceHolder holder) {
			// raise throws the checked IOException through a method that declares no checked
			// exceptions.
			CameraTest.<RuntimeException>raise(new IOException("no surface"));
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void raise(Throwable e) throws T {
		// T is inferred as RuntimeException at the call site, so the unchecked cast lets any
		// Throwable escape without a throws clause.
		throw (T) e;
	}

	private CameraActivity camera;

	@Before
	public void backCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		info.orientation = 90;
		ShadowCamera.addCameraInfo(0, info);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A 1280x960 JPEG at quality 90 becomes the photo that every takePicture returns.
		photo(1280, 960).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		DeviceCamera.jpeg = jpeg.toByteArray();
		DeviceCamera.unreachable = false;
	}

	/**
	 * open fires surfaceCreated, then surfaceChanged at 640x480, on each callback the screen
	 * registered on its surface.
	 */
	private void open(Intent intent) {
		camera = Robolectric.buildActivity(mCameraActivity.class, intent).setup().get();
		SurfaceHolder holder = camera.cameraSurface.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(camera.cameraSurface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 640, 480);
		}
	}

	private void tap(int button) {
		camera.findViewById(button).performClick();
	}

	private void assertShown(int take, int retake, int use) {
		assertEquals(take, camera.takeButton.getVisibility());
		assertEquals(retake, camera.retakeButton.getVisibility());
		assertEquals(use, camera.useButton.getVisibility());
	}

	@Test
	@Config(shadows = { DeviceCamera.class, AgeingFlowTest.DeviceFaceDetector.class })
	public void aPhotoTakenAndUsedGoesBackToTheCropWithItsOrientation() throws Exception {
		Activity choice = Robolectric.buildActivity(mInputChoiceActivity.class).setup().get();
		choice.findViewById(ViewIds.cameraButton).performClick();
		Intent cameraScreen = shadowOf(choice).getNextStartedActivity();
		assertEquals(mCameraActivity.class.getName(), cameraScreen.getComponent().getClassName());

		open(cameraScreen);
		int largest = 0;
		// The screen must choose the widest supported picture size.
		for (Camera.Size size : camera.camera.getParameters().getSupportedPictureSizes()) {
			largest = Math.max(largest, size.width);
		}
		assertEquals(largest, camera.camera.getParameters().getPictureSize().width);
		assertTrue(shadowOf(camera.camera).isPreviewing());
		assertEquals(View.INVISIBLE, camera.switchButton.getVisibility());

		tap(ViewIds.takeButton);
		assertShown(View.INVISIBLE, View.VISIBLE, View.VISIBLE);
		// The 1280x960 JPEG comes back as 240x320, turned upright for the 90-degree camera and
		// scaled down by 4.
		assertEquals(240, camera.photoBitmap.getWidth());
		assertEquals(320, camera.photoBitmap.getHeight());

		tap(ViewIds.useButton);
		runTasks();
		assertEquals(ExifInterface.ORIENTATION_ROTATE_180,
				new ExifInterface(AppConstants.tempDir + "camera.png").getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		assertTrue(camera.isFinishing());

		// The choice screen receives RESULT_OK from the camera, and with DeviceFaceDetector active
		// it ends at the markers screen.
		shadowOf(choice).receiveResult(cameraScreen, Activity.RESULT_OK, new Intent());
		runTasks();
		assertEquals(mPlaceMarkersActivity.class.getName(), shadowOf(choice).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void retakeRestartsThePreviewForAnotherPhoto() {
		open(null);
		tap(ViewIds.takeButton);
		// takePicture stopped the preview, so retake has to start it again.
		assertFalse(shadowOf(camera.camera).isPreviewing());
		tap(ViewIds.retakeButton);
		assertShown(View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
		assertTrue(shadowOf(camera.camera).isPreviewing());
		tap(ViewIds.takeButton);
		assertShown(View.INVISIBLE, View.VISIBLE, View.VISIBLE);
	}

	@Test
	public void switchShowsOnlyWithASecondCamera() {
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// A second camera at index 1 makes the switch button visible, and switching moves
		// cameraIndex to 1 with the preview running.
		ShadowCamera.addCameraInfo(1, front);
		open(null);
		assertEquals(View.VISIBLE, camera.switchButton.getVisibility());
		camera.switchButton.performClick();
		assertEquals(1, camera.cameraIndex);
		assertTrue(shadowOf(camera.camera).isPreviewing());
	}

	@Test
	public void aCameraErrorShowsItsDialog() {
		open(null);
		camera.errorCallback.onError(Camera.CAMERA_ERROR_SERVER_DIED, camera.camera);
		// CAMERA_ERROR_SERVER_DIED is 100, and the dialog shows it as the error number.
		assertEquals("Camera error number 100", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void anUnreachableCameraShowsTheFailureAndCloses() {
		// Set before open, so the first Camera.open throws, and the screen shows the failure and
		// finishes.
		DeviceCamera.unreachable = true;
		open(null);
		assertEquals("Fail to connect to camera service - Restart your phone",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(camera.isFinishing());
	}

	@Test
	public void aCameraThatCannotBeReopenedClosesTheScreen() {
		ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
		open(null);
		// Made unreachable only after the first open, so only reopening the camera for the switch
		// and the later surfaceChanged can throw.
		DeviceCamera.unreachable = true;
		camera.switchButton.performClick();
		SurfaceHolder holder = camera.cameraSurface.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(camera.cameraSurface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceChanged(holder, 0, 640, 480);
		}
		assertNull(camera.camera);
		assertEquals("Fail to connect to camera service - Restart your phone",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(camera.isFinishing());
	}

	@Test
	@Config(shadows = NoDisplayCamera.class)
	public void aPreviewThatCannotBeShownClosesTheScreen() {
		open(null);
		// When the preview display cannot be set, the screen drops its camera and finishes.
		assertNull(camera.camera);
		assertTrue(camera.isFinishing());
	}
}

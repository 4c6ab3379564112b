/*
 * Checks the marker screen end to end: markers start at the cached face landmarks, the drawn frame
 * holds the photo and the markers, a drag moves one marker, and the ready button stores the
 * positions and starts the compute screen. The test drives the surface callbacks itself so the
 * view starts and stops its touch handling. touch waits for each event's effect because the view
 * applies it asynchronously.
 */
package com.bravebex.boothcore.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.bravebex.AppTest;
import com.bravebex.app.activities.mComputeActivity;
import com.bravebex.app.activities.mPlaceMarkersActivity;
import com.bravebex.appclass.AppConstants;
import com.bravebex.boothcore.model.FaceLandmarks;
import com.bravebex.boothcore.model.MarkerSprite;
import com.bravebex.boothcore.util.AppEnvironment;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** J6: placing the markers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarkersTest extends AppTest {

	private FaceMarkersView view;

	/**
	 * Dispatches one event at (x, y), then polls handled every 5 ms for up to 5 s, and fails with
	 * an AssertionError if the expected state never appears.
	 */
	private void touch(int action, int x, int y, Callable<Boolean> handled) throws Exception {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		long deadline = System.currentTimeMillis() + 5000;
		while (!handled.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("touch not handled");
			}
			Thread.sleep(5);
		}
	}

	@Test
	public void markersStartAtTheLandmarksMoveWhenDraggedAndReadyStoresThem() throws Exception {
		// The photo is saved as start.png and the landmarks are written into the shared cache
		// before launch, so the screen finds both while it starts.
		Bitmap photo = photo(320, 470);
		save(photo, AppConstants.tempDir, "start.png");
		FaceLandmarks face = AppEnvironment.getInstance(RuntimeEnvironment.getApplication()).getCache();
		face.setLeftEye(new Point(128, 156));
		face.setRightEye(new Point(192, 156));
		face.setMouth(new Point(160, 250));
		face.setChin(new Point(160, 320));

		mPlaceMarkersActivity activity = Robolectric.buildActivity(mPlaceMarkersActivity.class).setup().get();
		view = activity.markersView;
		final MarkerSprite leftEye = view.getLeftEyeMarker();
		assertEquals(128, leftEye.getX());
		assertEquals(156, leftEye.getY());
		assertEquals(192, view.getRightEyeMarker().getX());
		assertEquals(250, view.getMouthMarker().getY());
		assertEquals(320, view.getChinMarker().getY());
		Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		// Drawing into a bitmap of the photo's size shows whether a point away from the markers
		// still carries the photo pixel and whether the left eye's point carries the marker
		// colour.
		view.onDraw(new Canvas(screen));
		assertEquals(photo.getPixel(60, 200), screen.getPixel(60, 200));
		assertEquals(Color.rgb(0x00, 0xC8, 0x53), screen.getPixel(128, 156));

		SurfaceHolder holder = view.getHolder();
		// Calling surfaceCreated on the registered callbacks starts the view's touch handling. The
		// finally block calls surfaceDestroyed so it stops even when an assertion fails.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		try {
			// Pressing 2 px right of and below the marker at (128, 156) selects it. The move to
			// (110, 148) keeps that offset, leaving the marker at (108, 146).
			touch(MotionEvent.ACTION_DOWN, 130, 158, () -> view.selectedMarker == leftEye);
			touch(MotionEvent.ACTION_MOVE, 110, 148, () -> leftEye.getX() == 108);
			assertEquals(146, leftEye.getY());
			touch(MotionEvent.ACTION_UP, 110, 148, () -> view.selectedMarker == null);

			MarkerSprite ready = view.readyButtonMarker;
			Point readyAt = new Point(ready.getX(), ready.getY());
			touch(MotionEvent.ACTION_DOWN, 160, 430, () -> view.readyButtonPressed);
			// the button stays where it is drawn, whatever marker was dragged before
			assertEquals(readyAt, new Point(ready.getX(), ready.getY()));
			touch(MotionEvent.ACTION_UP, 160, 430, () -> activity.isFinishing());
		} finally {
			for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceDestroyed(holder);
			}
		}
		// Only the dragged left eye differs from the starting landmarks once they are stored.
		assertEquals(new Point(108, 146), face.getLeftEye());
		assertEquals(new Point(192, 156), face.getRightEye());
		assertEquals(new Point(160, 250), face.getMouth());
		assertEquals(new Point(160, 320), face.getChin());
		assertEquals(mComputeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}

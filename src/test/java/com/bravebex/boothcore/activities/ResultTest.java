/*
 * Checks what the result screen displays: which image shows, when the menus appear, how taps
 * toggle them, and how an accelerometer shake swaps to the original and starts the shake hint.
 * Before each test, writeResult stores a red rendered image and a blue original and registers an
 * accelerometer. launch opens the screen, shownColor samples the shown bitmap, and wait advances
 * the main looper clock so delayed posts fire.
 */
package com.bravebex.boothcore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bravebex.AppTest;
import com.bravebex.app.activities.mResultActivity;
import com.bravebex.appclass.AppConstants;
import com.bravebex.boothcore.util.SettingsStore;
import com.bravebex.resources.ViewIds;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** J8: the result screen. */
@RunWith(RobolectricTestRunner.class)
public class ResultTest extends AppTest {

	private SensorManager sensors;
	private Sensor accelerometer;
	private ResultActivity result;
	private ImageView image;

	@Before
	public void writeResult() throws Exception {
		save(solid(Color.RED), AppConstants.filesDir, "2000_r.jpg");
		save(solid(Color.BLUE), AppConstants.filesDir, "2000_o.jpg");
		SettingsStore.getInstance(RuntimeEnvironment.getApplication()).setProcessingTime("2000");
		SettingsStore.getInstance(RuntimeEnvironment.getApplication()).setResultStatus("rendered");
		// The accelerometer is added to this shadow manager so the screen has one to listen to;
		// events are later sent through the same manager.
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
	}

	private static Bitmap solid(int color) {
		Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	private void launch() {
		result = Robolectric.buildActivity(mResultActivity.class).setup().get();
		image = (ImageView) result.findViewById(ViewIds.mainImageView);
	}

	private int shownColor() {
		// (30, 40) is the centre of the 60 by 80 images. JPEG saving shifts exact values, so the
		// pixel is classed by its larger channel rather than compared whole.
		int pixel = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(30, 40);
		return Color.red(pixel) > Color.blue(pixel) ? Color.RED : Color.BLUE;
	}

	private static void wait(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private void assertMenus(int visibility) {
		assertEquals(visibility, result.menuTop.getVisibility());
		assertEquals(visibility, result.menuBottom.getVisibility());
	}

	@Test
	public void showsTheAgedFaceRevealsTheMenusTogglesThemAndSwapsOnAShake() {
		launch();
		assertEquals(Color.RED, shownColor());
		assertMenus(View.GONE);

		// The menus stay hidden until three seconds of main-looper time have passed.
		wait(3);
		assertMenus(View.VISIBLE);
		image.performClick();
		assertMenus(View.GONE);
		image.performClick();
		assertMenus(View.VISIBLE);

		// An x acceleration of 30 counts as a shake. It swaps the shown image to the original and
		// stores status "original".
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 30, 0, 0 }).setTimestamp(1).build());
		assertEquals(Color.BLUE, shownColor());
		assertEquals("original", SettingsStore.getInstance(result).getResultStatus());

		wait(3);
		assertTrue(result.shakeAnimation.hasStarted());
		assertTrue(result.shakeImageView.getDrawable().getIntrinsicWidth() > 0);
	}

	@Test
	public void theShakeHintShowsOnlyWhenTheLaunchCountIsOneModuloTen() {
		// One extra increment before launch moves the launch count off the value the hint needs.
		// Even after six seconds the hint then stays hidden and no animation is created.
		SettingsStore.getInstance(RuntimeEnvironment.getApplication()).incrementLaunchCount();
		launch();
		wait(6);
		assertEquals(View.GONE, result.shakeImageView.getVisibility());
		assertNull(result.shakeAnimation);
	}
}

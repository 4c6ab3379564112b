package com.bravebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import com.bravebex.app.activities.mHomeActivity;
import com.bravebex.appclass.AppConstants;
import com.bravebex.boothcore.model.PhotoEntry;
import com.bravebex.resources.ViewIds;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** J1: the home screen's gallery. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private GridView launchHome() {
		mHomeActivity home = Robolectric.buildActivity(mHomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return (GridView) home.findViewById(ViewIds.gridview);
	}

	static void writeJpeg(String dir, String name, int width, int height) throws Exception {
		new File(dir).mkdirs();
		FileOutputStream out = new FileOutputStream(dir + name);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	@Test
	public void listsSamplesWithoutResultsAndThePairBesideTwoSamples() throws Exception {
		GridView grid = launchHome();
		assertEquals(4, grid.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			assertEquals("-1", ((PhotoEntry) grid.getAdapter().getItem(i)).getId());
		}

		writeJpeg(AppConstants.thumbsDir, "1000_o.jpg", 40, 60);
		writeJpeg(AppConstants.thumbsDir, "1000_r.jpg", 40, 60);
		grid = launchHome();
		assertEquals(4, grid.getAdapter().getCount());
		PhotoEntry original = (PhotoEntry) grid.getAdapter().getItem(2);
		PhotoEntry aged = (PhotoEntry) grid.getAdapter().getItem(3);
		assertEquals("-1", ((PhotoEntry) grid.getAdapter().getItem(0)).getId());
		assertEquals("1000", original.getId());
		assertFalse(original.isRendered());
		assertEquals("1000", aged.getId());
		assertTrue(aged.isRendered());
	}
}

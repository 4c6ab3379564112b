package com.bravebex;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.bravebex.appclass.AppConstants;
import com.bravebex.boothcore.util.AppEnvironment;
import com.bravebex.boothcore.util.SettingsStore;
import com.bravebex.boothcore.util.UploadClient;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * What each test of the app starts from: a mounted SD card without the app's files, the app's
 * singletons unset, and the AsyncTasks it starts held until runTasks().
 */
public abstract class AppTest {

	/**
	 * AsyncTasks collect here instead of running, until runTasks.
	 */
	protected final List<Runnable> tasks = new ArrayList<Runnable>();

	@Before
	public void setUpDevice() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Holding the tasks lets a test check state before any background work runs.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		// Clears the singletons so each test builds them anew.
		ReflectionHelpers.setStaticField(SettingsStore.class, "instance", null);
		ReflectionHelpers.setStaticField(AppEnvironment.class, "instance", null);
		ReflectionHelpers.setStaticField(UploadClient.class, "instance", null);
		// Deletes the parent of filesDir as well, removing everything beside it.
		delete(new File(AppConstants.filesDir).getParentFile());
		delete(new File(AppConstants.outputDir));
	}

	/** Runs the AsyncTasks the app started, as the device's background thread would, then their results. */
	protected void runTasks() {
		while (!tasks.isEmpty()) {
			// Runs in start order, and tasks may queue more tasks until none remain. The main
			// looper idles after each one so its results are delivered.
			tasks.remove(0).run();
			idle();
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A colourful patterned picture, so that warps and colour changes show. */
	protected static Bitmap photo(int width, int height) {
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Red follows x and green follows y. Blue alternates 0 and 200 in 8-pixel checks.
				pixels[y * width + x] = Color.rgb(x * 255 / width, y * 255 / height, (x / 8 + y / 8) % 2 * 200);
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	protected static File save(Bitmap bitmap, String dir, String name) throws Exception {
		new File(dir).mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		// The format follows the name: .png gives PNG, anything else JPEG at quality 90. PNG
		// ignores the quality.
		bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	private static void delete(File file) {
		// listFiles is null for plain files and missing paths, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}

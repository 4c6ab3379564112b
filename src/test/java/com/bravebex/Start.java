/*
 * Launches whichever activity the manifest marks as launcher, with a StandInServer serving
 * stubs/server, then draws its window into a bitmap and writes target/home.png. The launcher is
 * found through the package manager's launch intent, not a fixed class. The server's request log
 * is printed before the server is stopped.
 */
package com.bravebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * The start: with the stand-in server serving stubs/server, launches the manifest's launcher activity
 * as Android would, under Robolectric with native graphics, and saves the screen to target/home.png.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer(new File("stubs/server"), StandInServer.PORT);
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent names the launcher component, so its class name is read from the
		// intent and loaded by reflection.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's size after setup and idle, so it covers the laid-out
		// window.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// mkdirs creates target when it is absent, so that the output stream can open there.
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/home.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Started " + launcher.getName() + "; screen saved to target/home.png");
		// The two-second sleep and the second idle give background work time to reach the server
		// and post its results before the request log is printed.
		Thread.sleep(2000);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Stand-in server requests: " + server.requests);
		server.stop();
	}
}

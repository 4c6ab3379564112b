/*
 * Runs mHomeActivity's daily fetch against a StandInServer that serves a temporary folder holding
 * ads.json, three ad images and an empty data/appList-v2.php. startServer and stopServer give each
 * test its own server. Each test launches home, runs its tasks, and then checks SettingsStore, the
 * ad table, the cached image in tempDir and the server's request log. The cases are a full fetch,
 * a fetch skipped within 24 hours, an image download cut short and a server that is down.
 */
package com.bravebex.boothcore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.BitmapFactory;

import com.bravebex.AppTest;
import com.bravebex.app.activities.mHomeActivity;
import com.bravebex.appclass.AppConstants;
import com.bravebex.boothcore.util.AdDatabase;
import com.bravebex.boothcore.util.SettingsStore;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** J11: the daily data, against the stand-in of the maker's server. */
@RunWith(RobolectricTestRunner.class)
public class DailyDataTest extends AppTest {

	private File folder;
	private StandInServer server;
	private SettingsStore settings;

	@Before
	public void startServer() throws Exception {
		folder = Files.createTempDirectory("server").toFile();
		// ads.json turns ads on with frequency 3 and lists one fullscreen ad with three image
		// sizes and one interstitial entry that has no id.
		Files.write(new File(folder, "ads.json").toPath(), ("{\"adNetwork1\": true, \"adNetwork2\": false, \"enabled\": true, \"frequency\": 3, \"ads\": ["
				+ "{\"id\": \"ad1\", \"type\": \"fullscreen-ban\", \"action\": \"http://example.org/app\", \"appId\": \"com.example.app\","
				+ " \"image-ldpi\": \"http://127.0.0.1:8765/ad-l.png\", \"image-mdpi\": \"http://127.0.0.1:8765/ad-m.png\", \"image-hdpi\": \"http://127.0.0.1:8765/ad-h.png\"},"
				+ "{\"type\": \"admob-interstitial\"}]}").getBytes("UTF-8"));
		// The widths 10, 20 and 30 show which size was fetched, and the later check for 20 shows
		// the mdpi image was the one kept.
		save(photo(10, 10), folder.getPath(), "ad-l.png");
		save(photo(20, 20), folder.getPath(), "ad-m.png");
		save(photo(30, 30), folder.getPath(), "ad-h.png");
		new File(folder, "data").mkdirs();
		Files.write(new File(folder, "data/appList-v2.php").toPath(), "[]".getBytes());
		server = new StandInServer(folder, StandInServer.PORT);
		settings = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void launchHome() {
		Robolectric.buildActivity(mHomeActivity.class).setup();
		runTasks();
	}

	@Test
	public void loadsTheAdsAndCallsTheAppListThenRecordsTheDay() {
		launchHome();

		assertTrue(settings.isAdNetwork1());
		assertTrue(settings.getAdEnabled());
		assertEquals(3, settings.getAdFrequency());
		assertEquals(20, BitmapFactory.decodeFile(AppConstants.tempDir + "ad1.png").getWidth());
		Cursor ads = new AdDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.query("table_ads", new String[] { "id", "action", "package" }, null, null, null, null, "id");
		assertEquals(2, ads.getCount());
		ads.moveToFirst();
		assertEquals("ad1", ads.getString(0));
		assertEquals("http://example.org/app", ads.getString(1));
		ads.moveToNext();
		// The interstitial entry has no id in the JSON and is stored under a generated one.
		assertEquals("admob-interstitial1", ads.getString(0));
		// The app list call is the last request and carries the app name and a lang parameter.
		assertTrue(server.requests.get(server.requests.size() - 1).startsWith("GET /data/appList-v2.php?app=AgingBooth&lang="));
		assertTrue(System.currentTimeMillis() - settings.getLastAnalyticsTime() < 60000);
		// getFirstLaunch reads 1 after a successful fetch, and 0 in the skipped and failed cases.
		assertEquals(1, settings.getFirstLaunch());
	}

	@Test
	public void nothingIsAskedWithin24HoursOfTheLastSuccess() {
		// Twenty-three hours ago is inside the 24-hour window, so the launch sends no request at
		// all.
		settings.setLastAnalyticsTime(System.currentTimeMillis() - 23 * 3600 * 1000L);
		launchHome();
		assertEquals(0, server.requests.size());
		assertEquals(0, settings.getFirstLaunch());
	}

	@Test
	public void anAdImageCutOffMidwayIsNotKept() throws Exception {
		File ads = new File(folder, "ads.json");
		// Only the mdpi image URL is moved to port 8766, where the socket below serves a broken
		// download.
		Files.write(ads.toPath(), new String(Files.readAllBytes(ads.toPath()), "UTF-8").replace("8765/ad-m.png", "8766/ad-m.png").getBytes("UTF-8"));
		// an image server whose connection drops after the first part of the image
		try (ServerSocket images = new ServerSocket(8766, 1, InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				try (Socket client = images.accept()) {
					client.getInputStream().read(new byte[4096]);
					// The chunk header announces 0x64 = 100 bytes and exactly 100 zero bytes
					// follow. The socket then closes with no terminating chunk.
					client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n64\r\n".getBytes("UTF-8"));
					client.getOutputStream().write(new byte[100]);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}).start();
			launchHome();
		}
		// The partial image must not be left in tempDir as ad1.png.
		assertFalse(new File(AppConstants.tempDir + "ad1.png").exists());
	}

	@Test
	public void withTheServerDownNothingIsRecorded() {
		// With the server stopped before the launch, every request fails, so neither the last
		// analytics time nor the first-launch value is set.
		server.stop();
		launchHome();
		assertEquals(0, settings.getLastAnalyticsTime());
		assertEquals(0, settings.getFirstLaunch());
	}
}

/*
 * Exercises the SDK under Robolectric against a local HTTP server. The server serves files from a
 * temporary folder's adsdk directory and logs each request as a line, with any POST body after a
 * space. Before each test, the AdManager singleton is cleared and AppManager is pointed at the
 * SDK's own activity and service; each test then writes the server's answers with answer() before
 * calling the SDK. Background work is awaited with waitFor, which alternates sleeping with
 * draining the main looper so that posted callbacks run. The tests cover install reporting, the
 * account fetch, the wall's load, tap and back-key flow, load errors, stopping downloads, and
 * subclasses supplied by the app.
 */
package com.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** J14 to J17: the ad SDK, called as an embedding app calls it, against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {

	/** The embedding app's own offer-wall screen and download service. */
	public static class AppOfferWall extends BaseActivity {
	}

	public static class AppDownloads extends BaseService {
	}

	private File folder;
	private StandInServer server;
	private Context context;
	private Activity app;
	private String result;
	private String error;

	@Before
	public void startServer() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Clears the singleton so each test builds a fresh AdManager.
		ReflectionHelpers.setStaticField(AdManager.class, "instance", null);
		AppManager.setActivityClass(BaseActivity.class.getName());
		AppManager.setServiceClass(BaseService.class.getName());
		folder = Files.createTempDirectory("adserver").toFile();
		// The server serves only from folder/adsdk, so answers must be written there before the
		// SDK asks.
		new File(folder, "adsdk").mkdirs();
		server = new StandInServer(folder, StandInServer.PORT);
		context = RuntimeEnvironment.getApplication();
		// A plain Activity plays the embedding app that calls init and startAdActivity.
		app = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void answer(String call, String json) throws Exception {
		// Writes the JSON that the server returns for a script. For example, answer("status.php",
		// ...) is served at /adsdk/status.php.
		Files.write(new File(folder, "adsdk/" + call).toPath(), json.getBytes("UTF-8"));
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls up to 500 times at 10 ms intervals, about 5 s, idling the main looper each round.
		// The final assert fails the test if the condition never held.
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	private int count(String request) {
		int n = 0;
		for (String line : server.requests) {
			// Matches by prefix, so "POST /adsdk/install.php" counts every install post whatever
			// its body.
			n += line.startsWith(request) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void initStoresTheAppAndChannelAndReportsTheInstallUntilTheServerConfirms() throws Exception {
		// The channel is placed in the package info that Robolectric hands back, so the SDK's
		// meta-data lookup finds it.
		Bundle metaData = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData;
		metaData.putString(AdConfig.CHANNEL_KEY, "market");
		answer("install.php", "{\"status\": \"0\"}");
		AppManager.init(app, "app-42");
		assertEquals("app-42", AppUtils.getPref(context, "app_id"));
		assertEquals("market", AppUtils.getPref(context, "channel"));
		// init sends the launch GET first, then posts the install data asynchronously, so the wait
		// is on the post.
		waitFor(() -> count("POST /adsdk/install.php") == 1);
		assertTrue(server.requests.get(0).startsWith("GET /adsdk/launch.php?device_id="));
		assertTrue(server.requests.get(0).contains("&app_id=app-42&"));
		assertTrue(server.requests.get(0).contains("&channel=market&"));

		String posted = server.requests.get(1);
		// The body is c= followed by URL-encoded Base64. It is decrypted with the same AES/ECB
		// settings and key as AppUtils.encrypt to read the channel inside.
		String encrypted = URLDecoder.decode(posted.substring(posted.indexOf(" c=") + 3), "UTF-8");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("adsdk-meta-key16".getBytes(), "AES"));
		JSONObject meta = new JSONObject(new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), "UTF-8"));
		assertEquals("market", meta.getString(AdConfig.CHANNEL_KEY));
		// An install answer with status 0 leaves ism unset, so the next init reports again.
		assertEquals("", AppUtils.getPref(context, "ism"));

		answer("install.php", "{\"status\": \"1\"}");
		AppManager.init(app, "app-42");
		waitFor(() -> AppUtils.getPref(context, "ism").equals("true"));
		metaData.remove(AdConfig.CHANNEL_KEY);
		AppManager.init(app, "app-42");
		// Once the meta-data is gone, init stores "default" rather than keeping the saved
		// "market".
		assertEquals("default", AppUtils.getPref(context, "channel"));
		Thread.sleep(300);
		// Three inits give only two posts: once ism is "true", no further install post is sent.
		assertEquals(2, count("POST /adsdk/install.php"));
	}

	private void fetch() throws Exception {
		result = null;
		// error starts as "none" so that a null reported by onError can be told apart from no call
		// at all.
		error = "none";
		final Looper main = Looper.getMainLooper();
		AppManager.fetchAds(context, new ResultCallback() {
			public void onError(String message) {
				// Both callbacks check that they run on the main looper.
				assertEquals(main, Looper.myLooper());
				error = message;
			}

			public void onResult(String currency, long account) {
				assertEquals(main, Looper.myLooper());
				result = currency + " " + account;
			}
		});
		waitFor(() -> result != null || !"none".equals(error));
	}

	@Test
	public void fetchAdsAnswersTheAccountOnTheMainThread() throws Exception {
		answer("status.php", "{\"status\": \"1\", \"user_account\": \"250\", \"currency_name\": \"coins\", \"display\": \"1\"}");
		fetch();
		assertEquals("coins 250", result);
		assertEquals("true", AppUtils.getPref(context, "is_show_money_key"));
		assertTrue(server.requests.get(0).startsWith("GET /adsdk/status.php?device_id="));
	}

	@Test
	public void fetchAdsReportsAnErrorForAnyOtherAnswer() throws Exception {
		// With no status.php to serve, onError receives null.
		fetch();
		assertNull(error);
		answer("status.php", "{\"status\": \"0\"}");
		fetch();
		// A status of 0 comes back as the error text "0".
		assertEquals("0", error);
		answer("status.php", "{\"status\": \"1\", \"user_account\": \"-1\", \"currency_name\": \"coins\"}");
		fetch();
		// A negative or missing account gives the error "1", the status text, and never a result.
		assertEquals("1", error);
		answer("status.php", "{\"status\": \"1\", \"currency_name\": \"coins\"}");
		fetch();
		assertEquals("1", error);
		assertNull(result);
	}

	private BaseActivity openOfferWall() throws Exception {
		AppManager.init(app, "app-42");
		AppManager.startAdActivity(app);
		Intent wall = shadowOf(app).getNextStartedActivity();
		// The wall is built from the started intent's class name, so whichever class AppManager
		// was given is the one created.
		return Robolectric.buildActivity(Class.forName(wall.getComponent().getClassName()).asSubclass(BaseActivity.class), wall).setup().get();
	}

	@Test
	public void theOfferWallLoadsTheListShowsProgressAndDownloadsATappedAd() throws Exception {
		BaseActivity wall = openOfferWall();
		assertEquals(wall.titleAdList, wall.titleText.getText());
		String list = shadowOf(wall.webView).getLastLoadedUrl();
		assertTrue(list, list.startsWith("http://127.0.0.1:8765/adsdk/adlist.php?device_id="));
		// The list URL carries AdManager's device id again as publisher_user_id.
		assertTrue(list.contains("&publisher_user_id=" + AdManager.getInstance(context).deviceId + "&snuid="));

		WebViewClient client = shadowOf(wall.webView).getWebViewClient();
		String detail = "http://127.0.0.1:8765/adsdk/adview.php?ad_id=7";
		// The client is driven by hand: starting a detail page switches the title to titleAdView
		// and starts the progress timer.
		client.onPageStarted(wall.webView, detail, null);
		assertEquals(wall.titleAdView, wall.titleText.getText());
		waitFor(() -> !wall.progressText.getText().toString().equals("0%"));
		client.onPageFinished(wall.webView, detail);
		// Finishing the page lets the sped-up progress task hide the bar.
		waitFor(() -> wall.progressBar.getVisibility() == View.GONE);
		// A list link is consumed by the client but starts no service.
		assertTrue(client.shouldOverrideUrlLoading(wall.webView, "http://127.0.0.1:8765/adsdk/adlist.php?page=2"));
		assertNull(shadowOf(wall).getNextStartedService());

		String tapped = "http://127.0.0.1:8765/adsdk/download.php?ad_id=7&pack_name=com.example.game&ad_name=Game&ad_down="
				+ "http%3A%2F%2F127.0.0.1%3A8765%2Fadsdk%2Fgame.apk";
		assertTrue(client.shouldOverrideUrlLoading(wall.webView, tapped));
		// The first started service is skipped; the download intent is the next one.
		shadowOf(wall).getNextStartedService();
		Intent download = shadowOf(wall).getNextStartedService();
		assertEquals(BaseService.class.getName(), download.getComponent().getClassName());
		JSONObject ad = new JSONObject(download.getStringExtra("app"));
		// ad_down arrives percent-decoded in the ad JSON sent to the service.
		assertEquals("http://127.0.0.1:8765/adsdk/game.apk", ad.getString("ad_down"));

		client.shouldOverrideUrlLoading(wall.webView, "http://127.0.0.1:8765/adsdk/download.php?ad_id=8&pack_name=" + context.getPackageName());
		// A tap on an ad for this app's own package starts an activity for that package instead of
		// a download.
		assertEquals(context.getPackageName(), shadowOf(wall).getNextStartedActivity().getPackage());

		// View has no getter for its key listener, so it is read by reflection.
		View.OnKeyListener back = ReflectionHelpers.getField(ReflectionHelpers.getField(wall.webView, "mListenerInfo"), "mOnKeyListener");
		assertTrue(back.onKey(wall.webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog stop = ShadowAlertDialog.getLatestAlertDialog();
		// The stop button broadcasts the stop action with the download's mId and finishes the
		// wall.
		stop.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
		assertEquals(context.getPackageName() + ".android.intent.action.stop_downloading_app", stopped.getAction());
		assertEquals(download.getIntExtra("mId", 0), stopped.getIntExtra("mId", -1));
		assertTrue(wall.isFinishing());
	}

	@Test
	public void aLoadErrorShowsTheErrorDialogWhichClosesTheWall() throws Exception {
		BaseActivity wall = openOfferWall();
		// Error -2 reported as a host lookup failure opens the error dialog, whose OK button
		// finishes the wall.
		shadowOf(wall.webView).getWebViewClient().onReceivedError(wall.webView, -2, "host lookup", "http://127.0.0.1:8765/adsdk/adlist.php");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(wall.isFinishing());
	}

	@Test
	public void theServiceDownloadsRecordsTheAdAndTellsTheServerUnlessStopped() throws Exception {
		AppManager.init(app, "app-42");
		Files.write(new File(folder, "adsdk/game.apk").toPath(), new byte[10000]);
		answer("remove.php", "{\"status\": \"1\"}");
		Intent start = new Intent(context, BaseService.class)
				.putExtra("app", "{\"ad_id\": \"7\", \"pack_name\": \"com.example.game\", \"ad_down\": \"http://127.0.0.1:8765/adsdk/game.apk\"}")
				.putExtra("mId", 1);
		ServiceController<BaseService> service = Robolectric.buildService(BaseService.class, start).create();
		// The stop for mId 1 is registered before the command starts, so the first download is
		// dropped and its file deleted.
		context.sendBroadcast(new Intent(context.getPackageName() + ".android.intent.action.stop_downloading_app").putExtra("mId", 1));
		shadowOf(Looper.getMainLooper()).idle();
		service.startCommand(0, 1);
		// Leaves the download thread time to run before checking that no file remains.
		Thread.sleep(300);
		File apk = new File(Environment.getExternalStorageDirectory(), "download/com.example.game.apk");
		assertTrue(!apk.exists());

		// the stopped download's id, given again to a later download
		service.withIntent(start).startCommand(0, 2);
		// The first run removed 1 from stopped when it ended, so reusing mId 1 now downloads all
		// 10000 bytes.
		waitFor(() -> count("POST /adsdk/remove.php") == 1);
		assertEquals(10000, apk.length());
		// The removal post carries the ad id as c=7.
		assertTrue(server.requests.get(server.requests.size() - 1).endsWith(" c=7"));
		waitFor(() -> AppUtils.getPref(context, "downed_ad_ids_key").equals(","));
	}

	@Test
	public void theEmbeddingAppsOwnScreenAndServiceAreUsed() throws Exception {
		AppManager.setActivityClass(AppOfferWall.class.getName());
		AppManager.setServiceClass(AppDownloads.class.getName());
		BaseActivity wall = openOfferWall();
		assertTrue(wall instanceof AppOfferWall);
		shadowOf(wall.webView).getWebViewClient().shouldOverrideUrlLoading(wall.webView,
				"http://127.0.0.1:8765/adsdk/download.php?ad_id=7&pack_name=com.example.game&ad_down=x");
		assertEquals(AppDownloads.class.getName(), shadowOf(wall).getNextStartedService().getComponent().getClassName());
		try {
			// setActivityClass rejects a name that does not resolve, with
			// IllegalArgumentException.
			AppManager.setActivityClass("com.example.Missing");
			throw new AssertionError("a missing class was accepted");
		} catch (IllegalArgumentException expected) {
		}
	}
}

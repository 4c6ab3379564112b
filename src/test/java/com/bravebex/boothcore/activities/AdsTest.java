/*
 * Exercises the full-screen ad path and the booth collection against a fresh AdDatabase in each
 * test. saveAd inserts a fullscreen-ban row for an id and sleeps 5 ms, so successive saves fall at
 * different milliseconds. pickedId returns the id from pickAd, or null. launchHome turns ads on
 * with frequency 2, starts mHomeActivity and returns any activity it started. The tests check
 * which ad pickAd chooses, what a tap or a close on AdsActivity does to the database, and how
 * BoothCollectionActivity splits booths by whether their package is installed.
 */
package com.bravebex.boothcore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravebex.AppTest;
import com.bravebex.app.activities.mHomeActivity;
import com.bravebex.appclass.AppConstants;
import com.bravebex.boothcore.util.AdDatabase;
import com.bravebex.boothcore.util.SettingsStore;
import com.bravebex.resources.ViewIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J12 and J13: the full-screen ad and the booth collection. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends AppTest {

	/**
	 * Opened before each test on the Robolectric application.
	 */
	private AdDatabase database;

	@Before
	public void openDatabase() {
		database = new AdDatabase(RuntimeEnvironment.getApplication());
	}

	private void saveAd(String id) throws Exception {
		// The link, the image URL and the package are all derived from the id, so each ad stays
		// distinct.
		database.saveAd(id, "http://example.org/" + id, "http://127.0.0.1:8765/" + id + ".png", "com.example." + id, 1, "fullscreen-ban");
		Thread.sleep(5);
	}

	private String pickedId() {
		Cursor ad = database.pickAd();
		// A null cursor means pickAd found no ad that qualifies.
		return ad == null ? null : ad.getString(0);
	}

	private Intent launchHome() {
		SettingsStore settings = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
		settings.setAdEnabled(true);
		settings.setAdFrequency(2);
		mHomeActivity home = Robolectric.buildActivity(mHomeActivity.class).setup().get();
		// This returns null when home started nothing, which is how the tests see that a launch
		// showed no ad.
		return shadowOf(home).getNextStartedActivity();
	}

	private AdsActivity openAdFromHome() {
		Intent ad = launchHome();
		assertEquals(AdsActivity.class.getName(), ad.getComponent().getClassName());
		return Robolectric.buildActivity(AdsActivity.class, ad).setup().get();
	}

	@Test
	public void homeShowsTheCachedAdWhoseTapOpensItsLinkAndMarksItClicked() throws Exception {
		save(photo(64, 96), AppConstants.tempDir, "ad1.png");
		saveAd("ad1");
		AdsActivity ads = openAdFromHome();
		// The background bitmap is 64 pixels wide, matching the file saved in tempDir, so the ad
		// is drawn from that cached image.
		assertEquals(64, ((BitmapDrawable) ads.findViewById(90000).getBackground()).getBitmap().getWidth());
		assertTrue(ads.findViewById(90001).isShown());

		ads.findViewById(90000).performClick();
		Intent link = shadowOf(ads).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://example.org/ad1", link.getDataString());
		assertTrue(ads.isFinishing());
		// pickAd now finds nothing, because the only ad was marked clicked by the tap.
		assertNull(pickedId());
	}

	@Test
	public void theInterstitialEntrySetsItsFlagAndCloseMarksTheFullScreenAdUsedAndReturnsHome() throws Exception {
		// Saved first, this interstitial row is the least recent and is taken on the first launch.
		database.saveAd("admob-interstitial0", "admobinterstitial", "noUrl", "com.boothapps.noAppID9000", 1, "admob-interstitial");
		Thread.sleep(5);
		saveAd("ad1");
		saveAd("ad2");
		SettingsStore settings = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
		// Trace with frequency 2: the first launch takes the interstitial row, starts nothing and
		// sets the flag. The second launch starts nothing and clears the flag. The third launch
		// opens ad1.
		assertNull(launchHome());
		assertTrue(settings.getAdMobInterstitial());
		assertEquals("ad1", pickedId());
		assertNull(launchHome());
		assertFalse(settings.getAdMobInterstitial());
		AdsActivity ads = openAdFromHome();
		ads.findViewById(90001).performClick();
		Intent home = shadowOf(ads).getNextStartedActivity();
		assertEquals(mHomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(ads.isFinishing());
		// Closing marked ad1 used, so ad2 is now the least recently used.
		assertEquals("ad2", pickedId());
	}

	@Test
	public void pickAdTakesTheLeastRecentlyUsedAndSkipsClickedOrInstalledApps() throws Exception {
		saveAd("ad1");
		saveAd("ad2");
		saveAd("ad3");
		// Appending ad3's package, space-separated, to installedPackages makes pickAd skip ad3.
		database.installedPackages += " com.example.ad3";
		assertEquals("ad1", pickedId());
		// Once marked used, ad1 is the most recent, so ad2 comes next; the sleep keeps any later
		// timestamp apart from this one.
		database.markUsed("ad1");
		Thread.sleep(5);
		assertEquals("ad2", pickedId());
		database.recordClick("ad2");
		// ad2 is clicked and ad3 is installed, so ad1 is the only ad left.
		assertEquals("ad1", pickedId());
	}

	@Test
	public void theCollectionShowsInstalledBoothsApartAndOpensTheOthers() {
		// Booth rows are inserted directly into table_booth through the same database helper.
		SQLiteDatabase booths = database.getWritableDatabase();
		ContentValues mine = new ContentValues();
		mine.put("id", "b1");
		// b1 uses this app's own package, so it counts as installed, while b2's package is not
		// installed.
		mine.put("package", RuntimeEnvironment.getApplication().getPackageName());
		mine.put("action", "market://details?id=" + RuntimeEnvironment.getApplication().getPackageName());
		mine.put("name", "Aging Booth");
		booths.insert("table_booth", null, mine);
		ContentValues other = new ContentValues();
		other.put("id", "b2");
		other.put("package", "com.example.fatbooth");
		other.put("action", "market://details?id=com.example.fatbooth");
		other.put("name", "Fat Booth");
		booths.insert("table_booth", null, other);
		booths.close();

		BoothCollectionActivity collection = Robolectric.buildActivity(BoothCollectionActivity.class).setup().get();
		ViewGroup installed = (ViewGroup) collection.findViewById(ViewIds.gridMyBooth);
		ViewGroup others = (ViewGroup) collection.findViewById(ViewIds.gridOtherBooth);
		assertEquals(1, installed.getChildCount());
		// A booth tile's second child is its name label.
		assertEquals("Aging Booth", ((TextView) ((ViewGroup) installed.getChildAt(0)).getChildAt(1)).getText().toString());
		assertEquals(1, others.getChildCount());
		// Tapping a booth in the other group opens its action URL with ACTION_VIEW.
		others.getChildAt(0).performClick();
		Intent open = shadowOf(collection).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("market://details?id=com.example.fatbooth", open.getDataString());
	}
}

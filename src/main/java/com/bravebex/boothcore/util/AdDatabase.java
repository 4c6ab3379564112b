/*
 * Keeps ads and booth items in a local SQLite database and chooses which ad to show. saveAd
 * inserts a new ad, or updates only the image and enabled flag of one that already exists.
 * cacheAds switches off every enabled ad by saving it again with adenabled 0. pickAd returns the
 * enabled ad that was used longest ago, skipping ads already clicked or whose package is
 * installed. recordClick and markUsed set the click and lastuse columns that pickAd reads.
 */
package com.bravebex.boothcore.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class AdDatabase extends SQLiteOpenHelper {

	/**
	 * Text form of the installed-package list, taken once at construction. pickAd looks for each
	 * ad's package as a substring of it, so apps installed later are not seen by this instance.
	 */
	public String installedPackages;

	public AdDatabase(Context context) {
		// Schema version 3: when the stored database has a lower version, SQLiteOpenHelper calls
		// onUpgrade on open.
		super(context, "BOOTHCORE.db", null, 3);

		installedPackages = context.getPackageManager().getInstalledPackages(0).toString();
	}

	private Cursor queryEnabledAds() {
		SQLiteDatabase db = getWritableDatabase();

		try {
			// Only rows whose adenabled matches 1 come back, and the cursor starts on the first of
			// them.
			Cursor c = db.query("table_ads", new String[] { "id", "package", "action", "click", "image", "lastuse", "adenabled", "type" }, "adenabled LIKE \"1\"", null, null, null, null);
			c.moveToFirst();
			return c;
		} finally {
			db.close();
		}
	}

	private boolean hasAd(String id) {
		SQLiteDatabase db = getWritableDatabase();

		try {
			Cursor c = db.query("table_ads", new String[] { "id" }, null, null, null, null, null);

			c.moveToFirst();

			// Compares every stored id exactly and returns as soon as one matches.
			for (int i = 0; i < c.getCount(); i++) {
				String resultId = c.getString(0);

				if (resultId.compareTo(id) == 0) {
					c.close();
					return true;
				}

				c.moveToNext();
			}

			c.close();
			return false;
		} finally {
			db.close();
		}
	}

	public final Cursor pickAd() {
		Cursor c = queryEnabledAds();
		// Starting at the current time means an ad whose lastuse is later than now can never be
		// picked.
		double oldestTime = System.currentTimeMillis();

		int index = -1;

		for (int i = 0; i < c.getCount(); i++) {
			// check if package is installed
			if (installedPackages.indexOf(c.getString(1)) != -1 || c.getInt(3) != 0) {
				// app installed or already clicked, mark it as used
				recordClick(c.getString(0));
			} else {
				// Keeps the row with the smallest lastuse: with two candidates at 200 and 100,
				// index ends on the row holding 100.
				if (c.getDouble(5) < oldestTime) {
					oldestTime = c.getDouble(5);
					index = i;
				}
			}

			c.moveToNext();
		}

		// The caller gets the cursor on the chosen row and must close it. null means no ad
		// qualified, which includes the case where no ad is enabled.
		if (index >= 0) {
			c.moveToPosition(index);
		} else {
			c.close();
			c = null;
		}

		return c;
	}

	public final void markUsed(String id) {
		ContentValues values = new ContentValues();
		SQLiteDatabase db = getWritableDatabase();

		// Stamping the current time moves this ad to the back of pickAd's oldest-first order.
		values.put("lastuse", System.currentTimeMillis());

		db.update("table_ads", values, "id LIKE ?", new String[] { id });
		db.close();
	}

	public final void saveAd(String id, String action, String imageId, String pkg, int adEnabled, String type) {
		ContentValues values = new ContentValues();

		// ad doesn't exist? add it to the db
		if (!hasAd(id)) {
			SQLiteDatabase db = getWritableDatabase();

			values.put("id", id);
			values.put("action", action);
			values.put("package", pkg);
			// A new ad starts unclicked, and with lastuse set to now it ranks behind ads that have
			// waited longer.
			values.put("click", false);
			values.put("image", imageId);
			values.put("lastuse", System.currentTimeMillis());
			values.put("adenabled", adEnabled);
			values.put("type", type);

			db.insert("table_ads", null, values);
			db.close();
		} else {
			// modify the existing ad
			SQLiteDatabase db = getWritableDatabase();

			// only change these values and leave the id, click and action the
			// same
			values.put("image", imageId);
			values.put("adenabled", adEnabled);

			db.update("table_ads", values, "id LIKE ?", new String[] { id });
			db.close();
		}
	}

	public final Cursor cacheAds() {
		Cursor cursor = queryEnabledAds();

		for (int i = 0; i < cursor.getCount(); i++) {

			// The id already exists, so saveAd only rewrites image with its own value and sets
			// adenabled to 0. Each enabled ad stays off until saveAd enables it again.
			saveAd(cursor.getString(0), "", cursor.getString(4), "", 0, "");
			cursor.moveToNext();
		}
		cursor.close();

		return null;

	}

	public final void recordClick(String id) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		// Any nonzero click makes pickAd skip this ad from then on.
		values.put("click", 1);

		db.update("table_ads", values, "id LIKE ?", new String[] { id });
		db.close();
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// lastuse holds milliseconds from System.currentTimeMillis, and click and adenabled are
		// used as 0/1 flags.
		String createAdsTableSQL = "" + "CREATE TABLE table_ads (" + "id TEXT PRIMARY KEY, " + "package TEXT, " + "action TEXT, " + "click INTEGER, " + "image TEXT, " + "lastuse DOUBLE, " + "adenabled INTEGER," + "type TEXT );";
		String createBoothTableSQL = "" + "CREATE TABLE table_booth (" + "id TEXT PRIMARY KEY, " + "package TEXT, " + "action TEXT, " + "name TEXT, " + "icon TEXT, " + "new INTEGER);";

		db.execSQL(createAdsTableSQL);
		db.execSQL(createBoothTableSQL);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String dropAdsTableSQL = "DROP TABLE table_ads;";

		db.execSQL(dropAdsTableSQL);

		String createAdsTableSQL = "" + "CREATE TABLE table_ads (" + "id TEXT PRIMARY KEY, " + "package TEXT, " + "action TEXT, " + "click INTEGER, " + "image TEXT, " + "lastuse DOUBLE, " + "adenabled INTEGER," + "type TEXT );";
		String createBoothTableSQL = "" + "CREATE TABLE table_booth (" + "id TEXT PRIMARY KEY, " + "package TEXT, " + "action TEXT, " + "name TEXT, " + "icon TEXT, " + "new INTEGER);";

		db.execSQL(createAdsTableSQL);
		db.execSQL(createBoothTableSQL);
	}
}

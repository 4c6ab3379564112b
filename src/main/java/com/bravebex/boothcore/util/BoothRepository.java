/*
 * Reads every row of the booth table through the shared AdDatabase helper, returning a cursor over
 * id, package, action, name, icon and the new flag.
 */
package com.bravebex.boothcore.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class BoothRepository {

	AdDatabase database;

	public BoothRepository(AdDatabase database) {
		this.database = database;
	}

	public final Cursor queryBoothItems() {
		SQLiteDatabase db = database.getWritableDatabase();

		try {
			Cursor c = db.query("table_booth", new String[] { "id", "package", "action", "name", "icon", "new" }, null, null, null, null, null);
			// The cursor sits on the first row; an empty table gives a cursor with count 0.
			c.moveToFirst();
			return c;
		} finally {
			db.close();
		}
	}
}

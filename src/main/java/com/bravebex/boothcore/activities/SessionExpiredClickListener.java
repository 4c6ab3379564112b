/*
 * Handles the OK button of the session-expired dialog by clearing the stored Facebook token and
 * setting its expiry to 0, then finishing the share activity, so a later share has to sign in
 * again.
 */
package com.bravebex.boothcore.activities;

import android.content.DialogInterface;

import com.bravebex.boothcore.util.SettingsStore;

final class SessionExpiredClickListener implements DialogInterface.OnClickListener {

	final FacebookUploadTask task;

	SessionExpiredClickListener(FacebookUploadTask at) {
		task = at;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		SettingsStore.getInstance(task.activity.getApplicationContext()).setFbAccessExpires(0L);
		SettingsStore.getInstance(task.activity.getApplicationContext()).setFbAccessToken(null);
		task.activity.finish();
	}

}

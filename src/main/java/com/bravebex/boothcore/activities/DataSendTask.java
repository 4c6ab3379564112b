/*
 * Sends analytics and fetches the app list in the background at most once per day, and records the
 * send time on the main thread after a successful send. doInBackground passes a result string to
 * onPostExecute, which only acts on "data_sent_ok".
 */
package com.bravebex.boothcore.activities;

import android.os.AsyncTask;
import android.text.format.DateUtils;

import com.bravebex.boothcore.util.DataSender;
import com.bravebex.boothcore.util.SettingsStore;
import com.bravebex.boothcore.util.UploadClient;

import org.apache.http.HttpStatus;

final class DataSendTask extends AsyncTask {

	final HomeActivity activity;

	DataSendTask(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object... arg) {
		String result;

		// More than 24 hours must have passed since the stored last analytics time; a failed send
		// leaves that time unchanged, so the next run tries again.
		if ((System.currentTimeMillis() - SettingsStore.getInstance(activity.getApplicationContext()).getLastAnalyticsTime()) > DateUtils.DAY_IN_MILLIS) {
			DataSender.loadAds(activity);
			if (UploadClient.getInstance(activity.getApplicationContext()).fetchAppList() == HttpStatus.SC_OK) {
				result = "data_sent_ok";
			}
			else {
				result = "data_sent_error";
			}
		}
		else {
			result = "no_data_to_send";
		}
		return result;
	}

	@Override
	protected final void onPostExecute(Object asyncTaskResult) {
		// The settings are written in onPostExecute, which runs on the main thread; first launch
		// is marked only if it still reads 0.
		if (((String) asyncTaskResult).equals("data_sent_ok")) {
			SettingsStore.getInstance(activity.getApplicationContext()).setLastAnalyticsTime(System.currentTimeMillis());

			if (SettingsStore.getInstance(activity.getApplicationContext()).getFirstLaunch() == 0 ) {
				SettingsStore.getInstance(activity.getApplicationContext()).setFirstLaunch();
			}
		}
	}

}

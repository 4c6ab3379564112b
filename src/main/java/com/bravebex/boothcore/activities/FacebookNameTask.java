/*
 * Fetches the Facebook account name in the background through the activity's session and shows it
 * in the activity's account name view.
 */
package com.bravebex.boothcore.activities;

import android.os.AsyncTask;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

final class FacebookNameTask extends AsyncTask {

	final FacebookShareActivity activity;

	FacebookNameTask(FacebookShareActivity activity) {
		this.activity = activity;
	}

	private String getName() {
		String name = null;
		try {
			JSONObject jObject = new JSONObject(activity.session.request("me"));
			name = jObject.getString("name");

		} catch (FileNotFoundException e) {
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		} catch (JSONException e) {
		}
		// Every caught failure (network, request or JSON parsing) leaves name null, and that null
		// is what onPostExecute passes to setText.
		return name;
	}

	@Override
	protected final Object doInBackground(Object... arg) {
		return getName();
	}

	@Override
	protected final void onPostExecute(Object obj) {
		String facebookAccountName = (String) obj;
		activity.accountNameView.setText(facebookAccountName);
	}

}

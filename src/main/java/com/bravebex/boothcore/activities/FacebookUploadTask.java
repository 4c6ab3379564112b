/*
 * Uploads the current result photo with the typed message to the user's Facebook photos in the
 * background, then reacts on the main thread. The photo path comes from the processing time and
 * result status that PhotoListAdapter stores in SettingsStore. The two flags are set in
 * doInBackground and read in onPostExecute, which runs after it, to choose between a
 * session-expired dialog, a read error dialog, or finishing the activity.
 */
package com.bravebex.boothcore.activities;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;

import com.bravebex.appclass.AppConstants;
import com.bravebex.appclass.ResourceIds;
import com.bravebex.boothcore.exceptions.BitmapLoadException;
import com.bravebex.boothcore.util.BitmapUtils;
import com.bravebex.boothcore.util.DialogHelper;
import com.bravebex.boothcore.util.ImageStorage;
import com.bravebex.boothcore.util.SettingsStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

final class FacebookUploadTask extends AsyncTask {

	final FacebookShareActivity activity;
	// set when the request fails on the session; the main thread then shows "Session expired"
	private boolean sessionExpired;
	// set when the result image can't be read; the main thread then shows the read error
	private boolean loadFailed;

	FacebookUploadTask(FacebookShareActivity activity) {
		this.activity = activity;
	}

	private String uploadPhoto() {
		Bitmap image;
		try {
			// A "rendered" status picks the "_r.jpg" file; any other status picks "_o.jpg", both
			// named by the stored processing time under filesDir.
			if (SettingsStore.getInstance(activity.getApplicationContext()).getResultStatus().equals("rendered")) {
				image = ImageStorage.loadSampledBitmap(AppConstants.filesDir + SettingsStore.getInstance(activity.getApplicationContext()).getProcessingTime() + "_r.jpg", 0);
			}
			else {
				image = ImageStorage.loadSampledBitmap(AppConstants.filesDir + SettingsStore.getInstance(activity.getApplicationContext()).getProcessingTime() + "_o.jpg", 0);
			}
			// limit the uploaded picture to a height of 480 pixels
			Bitmap resizedImage = null;
			// The width keeps the aspect ratio: a 1200x960 image becomes 480*1200/960 = 600 by
			// 480.
			if (image.getHeight() > 480) {
				resizedImage = BitmapUtils.scaleBitmap(image, 480*image.getWidth()/image.getHeight(), 480);
			}
			else {
				resizedImage = image;
			}
			ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
			resizedImage.compress(Bitmap.CompressFormat.PNG, 100, imageStream);
			byte[] imageByteArray = imageStream.toByteArray();			

			Bundle params = new Bundle();
			params.putString("message",activity.messageEditText.getText().toString());
			params.putByteArray("source", imageByteArray);

			// MalformedURLException is caught before IOException, so it sets neither flag and
			// onPostExecute simply finishes the activity.
			return activity.session.request("me/photos", params, "POST");
		} catch (MalformedURLException e) {
		} catch (IOException e) {
			sessionExpired = true;
		} catch (BitmapLoadException e) {
			loadFailed = true;
		}
		return null;		
	}

	@Override
	protected final Object doInBackground(Object... arg0) {
		return uploadPhoto();
	}

	@Override
	protected final void onPostExecute(Object feedback) {
		// The progress dialog is dismissed before any result dialog is shown.
		activity.progressDialog.dismiss();
		if (sessionExpired) {
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			alert.setMessage("Session expired");
			alert.setNeutralButton("Ok", new SessionExpiredClickListener(this));
			alert.show();
		}
		else if (loadFailed) {
			DialogHelper.createErrorDialog(activity, activity.getString(ResourceIds.getStringId("error_read_sd_card"))).show();
		}
		else {
			activity.finish();
		}
	}

}

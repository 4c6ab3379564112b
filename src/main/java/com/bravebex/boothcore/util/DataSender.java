/*
 * Downloads an ad list as JSON and loads it into the local ad database. loadAds reads the feed URL
 * from a string resource into the static adsUrl and fetches the text with downloadJson. It then
 * switches off all stored ads, copies four settings from the feed, and saves each ad of a known
 * type as enabled. Banner images are downloaded into the temp directory first when needed, and
 * downloadImage only writes files whose canonical path stays inside that directory.
 */
package com.bravebex.boothcore.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bravebex.appclass.AppConstants;
import com.bravebex.appclass.ResourceIds;

public final class DataSender {

	// URL of the JSON list of ads, read from the resources
	private static String adsUrl;

	/**
	 * Returns the body with its line breaks removed, or null on a non-200 status or any caught
	 * network error. adsUrl must already be set, as loadAds does.
	 */
	private static String downloadJson() {
		String jsonData = null;

		try {
			// Create a new HttpClient and GET request
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(adsUrl);

			StringBuilder builder = new StringBuilder();

			// Execute HTTP GET request
			HttpResponse response = httpclient.execute(httpget);

			int status = response.getStatusLine().getStatusCode();

			if (status == HttpStatus.SC_OK) {
				InputStream inStream = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				reader.close();
				jsonData = builder.toString();
			} else {
				Log.e("FatBooth", "Failed to download file JSON");
				return jsonData;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return jsonData;
		} catch (IOException e) {
			e.printStackTrace();
			return jsonData;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return jsonData;
		}

		return jsonData;
	}

	public static void loadAds(Activity activity) {
		String jsonData = null;

		Context context = activity.getApplicationContext();

		// Has to be set before downloadJson, which reads this static field.
		adsUrl = context.getString(ResourceIds.getStringId("ads_url"));
		jsonData = downloadJson();

		try {
			if (jsonData != null) {
				AdDatabase db = new AdDatabase(context);
				// Switching off every stored ad before parsing leaves only the ads listed in this
				// feed enabled. If the JSON fails to parse below, they all stay off.
				db.cacheAds();

				JSONObject jsonObj = new JSONObject(jsonData);
				SettingsStore.getInstance(context).setAdNetwork2(jsonObj.getBoolean("adNetwork2"));
				SettingsStore.getInstance(context).setAdNetwork1(jsonObj.getBoolean("adNetwork1"));
				SettingsStore.getInstance(context).setAdEnabled(jsonObj.getBoolean("enabled"));
				SettingsStore.getInstance(context).setAdFrequency(jsonObj.getInt("frequency"));

				JSONArray jsonAds = jsonObj.getJSONArray("ads");

				for (int i = 0; i < jsonAds.length(); i++) {
					JSONObject jsonAd = jsonAds.getJSONObject(i);

					if ((jsonAd.getString("type").compareTo("fullscreen-ban") == 0)) {
						String imageUrl;

						// Small screens take the ldpi image and normal ones mdpi; every other
						// size, including large, xlarge and undefined, takes hdpi.
						switch (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
						case Configuration.SCREENLAYOUT_SIZE_SMALL:
							imageUrl = jsonAd.getString("image-ldpi");
							break;
						case Configuration.SCREENLAYOUT_SIZE_NORMAL:
							imageUrl = jsonAd.getString("image-mdpi");
							break;
						default:
							imageUrl = jsonAd.getString("image-hdpi");
							break;
						}

						// download the image
						boolean result = true;

						// An image file already present under the ad id is reused: result stays
						// true and nothing is downloaded.
						if (!ImageStorage.fileExists(AppConstants.tempDir + jsonAd.getString("id") + ".png")) {
							result = downloadImage(imageUrl, jsonAd.getString("id") + ".png");
						}

						// A failed download skips saving, so a new ad stays out of the table and
						// an existing one stays switched off from cacheAds.
						if (result) {
							// The image URL, not the local file name, goes into the image column.
							db.saveAd(jsonAd.getString("id"), jsonAd.getString("action"), imageUrl, jsonAd.getString("appId"), 1, jsonAd.getString("type"));
						}
					} else if ((jsonAd.getString("type").compareTo("admob-interstitial") == 0)) {
						// The id is the type plus the array index, so the same entry at another
						// position in the feed is stored as a new row.
						db.saveAd(jsonAd.getString("type") + i, "admobinterstitial", "noUrl", "com.boothapps.noAppID9000", 1, jsonAd.getString("type"));
					}
				}
			}
		} catch (JSONException e) {
			// A missing key or wrong type ends the whole load; ads saved before that point stay
			// saved.
			e.printStackTrace();
			return;
		}
	}

	private static boolean isInsideDir(String dir, String fileName) throws IOException {
		String basePath = new File(dir).getCanonicalPath();
		// The trailing separator stops a sibling such as /data/ads2/x.png from passing as inside
		// /data/ads.
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		// Canonical resolution collapses .. segments, so a name like ../x.png resolves outside the
		// directory and is rejected.
		String targetPath = new File(dir + fileName).getCanonicalPath();
		return targetPath.startsWith(basePath);
	}

	private static boolean downloadImage(String url, String fileName) {
		boolean wasSuccessful = false;

		try {
			// The file name is built from a feed id, so a name that leaves the directory is
			// refused before any network access.
			if (!isInsideDir(AppConstants.tempDir, fileName)) {
				return wasSuccessful;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return wasSuccessful;
		}

		InputStream is = null;

		try {
			URL inUrl = new URL(url);
			is = inUrl.openStream();

			// The directory and its no-media marker are created only when the directory does not
			// exist yet.
			if (!ImageStorage.fileExists(AppConstants.tempDir)) {
				new File(AppConstants.tempDir).mkdirs();
				ImageStorage.createNoMediaFile(AppConstants.tempDir);
			}

			final OutputStream outputStream = new FileOutputStream(AppConstants.tempDir + fileName);

			try {
				final byte[] buffer = new byte[1024];

				int bytesRead;
				// read returns -1 at end of stream, which ends the copy.
				while ((bytesRead = is.read(buffer, 0, buffer.length)) >= 0) {
					outputStream.write(buffer, 0, bytesRead);
				}
			} finally {
				outputStream.close();
			}

			// This true stands only if the close in the finally block also succeeds.
			return true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// a download cut off midway leaves no partial image behind
			new File(AppConstants.tempDir + fileName).delete();
		} finally {
			// a failing close marks the download as failed
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				return wasSuccessful;
			} catch (NullPointerException e) {
				// When the URL is malformed or openStream fails, is is still null, and this catch
				// turns the close into a false result.
				e.printStackTrace();
				return wasSuccessful;
			}
		}

		return wasSuccessful;
	}
}

/*
 * Sends HTTP requests to an app-list server and reports only the status code. getInstance keeps
 * one instance holding the first Context passed to it. fetchAppList builds a GET URL from string
 * resources, device details and settings, then hands it to sendRequest. sendRequest runs one POST,
 * PUT or GET on a fresh DefaultHttpClient and returns the status, or 666 when no response arrived.
 */
package com.bravebex.boothcore.util;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

import com.bravebex.appclass.ResourceIds;

public final class UploadClient {
	private static UploadClient instance = null;

	private Context context;

	private UploadClient(Context context) {
		this.context = context;
	}

	/**
	 * Each call makes its own client. DELETE matches none of the branches, so it sends nothing and
	 * yields 666.
	 */
	private static int sendRequest(String url, HttpMethod method) {
		HttpResponse response = null;

		HttpClient httpClient = new DefaultHttpClient();
		// Turns off the Expect: 100-continue handshake, so a request body goes out without waiting
		// for the server's interim reply.
		HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), false);

		if (method.equals(HttpMethod.POST)) {
			HttpPost request = new HttpPost(url);

			try {
				Log.d("FatBooth", null);
				StringEntity params = new StringEntity(null);
				params.setContentType("multipart/form-data");
				params.setContentEncoding("utf-8");
				params.setChunked(true);
				request.setEntity(params);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			try {
				response = httpClient.execute(request);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (method.equals(HttpMethod.PUT)) {
			HttpPut request = new HttpPut(url);

			try {
				StringEntity params = new StringEntity("data=" + null);
				params.setContentType("application/json");
				params.setContentEncoding("utf-8");
				params.setChunked(true);
				request.setEntity(params);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			try {
				response = httpClient.execute(request);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (method.equals(HttpMethod.GET)) {
			HttpGet request = new HttpGet(url);

			try {
				response = httpClient.execute(request);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// the status line is read: release the connection
		httpClient.getConnectionManager().shutdown();

		// 666 signals that no response was received
		if (response == null) {
			return 666;
		}

		return response.getStatusLine().getStatusCode();
	}

	public static UploadClient getInstance(Context context) {
		// Later calls return this same instance and ignore their Context argument.
		if (instance == null) {
			instance = new UploadClient(context);
		}

		return instance;
	}

	public final int fetchAppList() {
		// The resource value is followed directly by app=, so it must already end with ? or &.
		String url = this.context.getString(ResourceIds.getStringId("app_list_url"));
		url += "app=" + this.context.getString(ResourceIds.getStringId("app_name"));
		url += "&lang=" + AppEnvironment.getInstance(this.context).getLocale();
		// Only the device model below is URL-encoded; every other value is appended as it is.
		url += "&f=" + SettingsStore.getInstance(this.context).getFirstLaunch();
		url += "&v=" + AppEnvironment.getInstance(this.context).getAppVersionName();
		url += "&p=android";

		url += "&pv=" + AppEnvironment.getInstance(this.context).getOsVersion();

		try {
			url += "&d=" + URLEncoder.encode(AppEnvironment.getInstance(this.context).getDeviceModel(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			// utf-8 is always supported
		}

		// Returns the status code only; the response body is never read.
		return sendRequest(url, HttpMethod.GET);
	}
}

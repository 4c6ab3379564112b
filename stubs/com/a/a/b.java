/*
 * Stand-in for the Facebook sign-in client (com.a.a.b): a sign-in service is not rebuilt here.
 * Sign-in completes at once with a local session; "me" answers the local account, whose name is
 * the system property signin.name; "me/photos" keeps the posted message and photo in the folder
 * given by the system property signin.dir and answers with the new photo's id.
 */
package com.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.social.login.LoginDialogListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class b {
	private static final long SESSION_LENGTH = 3600 * 1000L;

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public b(String appId) {
		this.appId = appId;
	}

	public void a(int requestCode, int resultCode, Intent data) {
	}

	public void b(String token) {
		accessToken = token;
	}

	public void a(long expires) {
		accessExpires = expires;
	}

	public boolean a() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public void a(Activity activity, String[] permissions, LoginDialogListener listener) {
		accessToken = appId + "-" + System.currentTimeMillis();
		accessExpires = System.currentTimeMillis() + SESSION_LENGTH;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(SESSION_LENGTH / 1000));
		listener.onComplete(values);
	}

	public String a(Context context) throws IOException {
		accessToken = null;
		accessExpires = 0;
		return "true";
	}

	public String request(String path) throws IOException {
		checkSession();
		try {
			return new JSONObject().put("id", "1").put("name", System.getProperty("signin.name", "Local User")).toString();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	public String request(String path, Bundle params, String method) throws IOException {
		checkSession();
		File dir = new File(System.getProperty("signin.dir", System.getProperty("java.io.tmpdir") + "/signin"));
		dir.mkdirs();
		String id = String.valueOf(System.currentTimeMillis());
		write(new File(dir, id + ".txt"), params.getString("message", "").getBytes("UTF-8"));
		write(new File(dir, id + ".png"), params.getByteArray("source"));
		return "{\"id\":\"" + id + "\"}";
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	private void checkSession() throws IOException {
		if (!a()) {
			throw new IOException("Session expired");
		}
	}

	private static void write(File file, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}

/*
 * Sends HTTP requests and returns the response body as UTF-8 text, or null on any I/O error or any
 * status other than 200. The two-argument form is a GET, and passing content makes it a
 * form-encoded POST. The static helpers build the downloaded-ads query fragment from saved
 * preferences, and request a comma-separated list of URLs on a background thread with their
 * answers dropped.
 */
package com.adsdk;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP访问client
 */
final class AdHttpClient {

    /**
     * GET请求，返回内容，失败时返回null
     */
    String request(String url, String params) {
        return request(url, params, null);
    }

    /**
     * POST请求，返回内容，失败时返回null
     */
    String request(String url, String params, String content) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url + (url.contains("?") ? "&" : "?") + params).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (content != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(content.getBytes("UTF-8"));
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 广告页附加参数：已下载的广告
     */
    static String getExtraParams(Context context) {
        // BaseService appends each finished ad id followed by a comma, so the value is empty or a
        // comma-terminated list.
        return "&downed_ad_ids=" + AppUtils.getPref(context, "downed_ad_ids_key");
    }

    /**
     * 处理页面上的自定义任务：逐个请求逗号分隔的地址
     */
    static void processSetups(final String setups) {
        new Thread(new Runnable() {
            public void run() {
                AdHttpClient client = new AdHttpClient();
                // Blank entries, such as those from "a,,b" or a trailing comma, are skipped, and
                // the remaining URLs are requested one after another on the same thread.
                for (String url : setups.split(",")) {
                    if (!url.trim().equals("")) {
                        client.request(url.trim(), "");
                    }
                }
            }
        }).start();
    }
}

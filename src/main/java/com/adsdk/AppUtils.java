/*
 * Keeps the SDK's string settings in the private "adsdk" SharedPreferences, where an unset key
 * reads as "". It builds on them a manifest meta-data lookup with a saved fallback and a
 * per-install UUID. It also offers AES encryption to Base64, conversion between JSON text and flat
 * maps, the launch request, and finishing the app's activities.
 */
package com.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类
 */
final class AppUtils {

    private static final String PREFS_NAME = "adsdk";
    /**
     * The key is 16 bytes, so the cipher below runs as AES-128.
     */
    private static final byte[] KEY = "adsdk-meta-key16".getBytes();

    static String getPref(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    static void setPref(Context context, String key, String value) {
        // commit() writes synchronously, so the value is on disk when this returns.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * 读取应用的meta-data，没有时读取保存的值
     */
    static String getMetaDataValue(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // A non-string meta-data value, such as an integer, is turned into text. When the key
            // is absent or the package lookup fails, the saved preference of the same name is
            // used.
            if (appInfo.metaData != null && appInfo.metaData.get(key) != null) {
                return String.valueOf(appInfo.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return getPref(context, key);
    }

    /**
     * 本机用户id，第一次使用时生成
     */
    static String getSnuid(Context context) {
        String snuid = getPref(context, "snuid");
        // The UUID is generated only when none is saved, so every later call returns the same id.
        if (snuid.equals("")) {
            snuid = UUID.randomUUID().toString();
            setPref(context, "snuid", snuid);
        }
        return snuid;
    }

    static String encrypt(String text) {
        try {
            // ECB with PKCS5 padding and no IV, so equal texts always give equal output. Any
            // exception, including a bad charset, yields "" instead.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    static HashMap parseJsonMap(String json) {
        HashMap map = new HashMap();
        try {
            // Malformed JSON leaves the map empty, and a failure partway through keeps the entries
            // already read.
            JSONObject obj = new JSONObject(json);
            for (Iterator keys = obj.keys(); keys.hasNext(); ) {
                String key = (String) keys.next();
                map.put(key, obj.getString(key));
            }
        } catch (JSONException e) {
        }
        return map;
    }

    static String mapToJson(Map map) {
        return new JSONObject(map).toString();
    }

    /**
     * 发送激活信息
     */
    static void sendRequest(Context context, String params) {
        // Issues a GET to AdConfig.launchUrl on the calling thread and drops the answer. The
        // context is not used.
        new AdHttpClient().request(AdConfig.launchUrl, params);
    }

    static void exitApp(Activity activity) {
        // Finishes this activity and the ones below it in the task that share its affinity.
        activity.finishAffinity();
    }
}

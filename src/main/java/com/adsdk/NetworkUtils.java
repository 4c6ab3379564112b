/*
 * Reports the active network as "wifi", as "mobile" for any other connected type, or as "none"
 * when nothing is connected or there is no connectivity service.
 */
package com.adsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具
 */
final class NetworkUtils {

    /**
     * 当前网络类型：wifi、mobile，无网络时为none
     */
    static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}

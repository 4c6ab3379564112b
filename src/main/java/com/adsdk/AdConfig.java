/*
 * Keeps the SDK's settings: meta-data key names, the channel parameter name and the server
 * endpoint URLs, while the app id and channel are stored in preferences through AppUtils. The URL
 * fields stay null until getAppId runs, because only that method builds them from the server
 * meta-data.
 */
package com.adsdk;

import android.content.Context;

/**
 * sdk配置
 * The server's addresses come from the meta-data ADSDK_SERVER of the embedding app.
 */
final class AdConfig {

    // 渠道号的meta-data名
    static final String CHANNEL_KEY = "ADSDK_CHANNEL";
    static final String FALLBACK_CHANNEL_KEY = "UMENG_CHANNEL";
    // 服务器地址的meta-data名
    static final String SERVER_KEY = "ADSDK_SERVER";

    // 渠道号的参数名
    static String channelKey = "channel";
    static String baseParams = "";

    static String statusUrl;
    static String installReportUrl;
    static String removeAdUrl;
    static String launchUrl;
    static String webViewUrl;
    static String homeUrl;

    static void saveAppId(Context context, String appId) {
        AppUtils.setPref(context, "app_id", appId);
    }

    /**
     * Rebuilds every endpoint URL on each call before returning the stored app id; a null server
     * value gives URLs that begin with the text "null".
     */
    static String getAppId(Context context) {
        String server = AppUtils.getMetaDataValue(context, SERVER_KEY);
        statusUrl = server + "/status.php";
        installReportUrl = server + "/install.php";
        removeAdUrl = server + "/remove.php";
        launchUrl = server + "/launch.php";
        webViewUrl = server + "/adlist.php?";
        homeUrl = server + "/home.php";
        return AppUtils.getPref(context, "app_id");
    }

    static void saveChannel(Context context, String channel) {
        AppUtils.setPref(context, "channel", channel);
    }

    static String getChannel(Context context) {
        return AppUtils.getPref(context, "channel");
    }
}

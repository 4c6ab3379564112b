/*
 * Public entry point of the SDK, holding its settings in static fields. init checks the context
 * and app id, saves the id and a channel read from manifest meta-data, creates the AdManager and
 * may send an install report. startAdActivity opens the ad screen and fetchAds forwards a request
 * to AdManager, reporting failures to the callback. The two setters replace the activity and
 * service classes, so they take effect only for starts made after them.
 */
package com.adsdk;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * sdk核心类
 * App Manager.
 */
public final class AppManager {

    /**
     * Read when starting the ad service from the web client; replaced through setServiceClass.
     */
    static Class serviceClass = BaseService.class;
    /**
     * Read by startAdActivity; replaced through setActivityClass.
     */
    static Class activityClass = BaseActivity.class;

    static String channel = "";

    /**
     * Appended to every class-loading error thrown by loadClass.
     */
    static String errorHint = "请在AndroidMenifest.xml中声明自定义的activity和service";

    static long lastShownTime = -1;
    static long shownCount = 0;

    /**
     * A null or empty name, or one Class.forName cannot find, throws IllegalArgumentException; the
     * throw comes before the setter assigns, so the field keeps its previous class.
     */
    static Class loadClass(Class defaultClass, String className) {
        Class loadedClass;
        try {
            if (className == null || className.equals("")) {
                throw new IllegalArgumentException("请注意：" + errorHint);
            }
            // The name must be fully qualified, and Class.forName also initializes the class.
            loadedClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("请注意：" + errorHint);
        }
        return loadedClass;
    }

    /**
     * 从MetaData读取渠道号
     */
    private static String readChannelFromMetaData(Context ctx, String defVal) {
        PackageManager pkgMgr = ctx.getPackageManager();
        ApplicationInfo appInfo = null;
        String metaDataChannel = defVal;// 返回此位置证明未读取到渠道号
        try {
            appInfo = pkgMgr.getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
            // CHANNEL_KEY is read first, and FALLBACK_CHANNEL_KEY only when the first is missing
            // or blank; when both are blank, or the package is not found, defVal is returned.
            if (appInfo.metaData != null && appInfo != null) {
                String mdInfo = appInfo.metaData.getString(AdConfig.CHANNEL_KEY);
                if (mdInfo == null || mdInfo.trim().equals("")) {
                    mdInfo = appInfo.metaData.getString(AdConfig.FALLBACK_CHANNEL_KEY);
                }
                if (mdInfo != null && !mdInfo.trim().equals("")) {
                    // Only blankness is tested, so the value is stored untrimmed: a channel of "
                    // abc " is saved with its spaces.
                    metaDataChannel = mdInfo;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // donothing
        }
        return metaDataChannel;
    }

    public static void init(Activity context, String appId) {
        // The fallback channel is always "default", so without channel meta-data the saved channel
        // is "default".
        initSdk(context, appId, "default");
    }

    public static void startAdActivity(Context context) {
        Intent intent = new Intent(context, activityClass);
        // A Service has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK; other contexts start it in their current task.
        if (context instanceof Service) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void fetchAds(Context context, ResultCallback callback) {
        // A null callback means nothing is requested; any exception from AdManager, including from
        // getInstance, becomes onError with the exception's toString.
        if (callback != null) {
            try {
                AdManager.getInstance(context).requestAd(callback);
            } catch (Exception e) {
                callback.onError(e.toString());
            }
        }
    }

    private static void initSdk(Context context, String appId, String channel) {// 初始化
        if (context == null) {
            throw new IllegalArgumentException("请注意：未设置context，请参看文档");
        } else if (appId == null || appId.trim().equals("")) {
            throw new IllegalArgumentException("请注意：未设置app-id，请参看文档");
        }
        AdConfig.saveAppId(context, appId);
        // 从MetaData中读取渠道号
        String _channel = readChannelFromMetaData(context, channel);
        // A null or blank channel is saved as the empty string.
        if (_channel == null || _channel.trim().equals("")) {
            _channel = "";
        }

        AdConfig.saveChannel(context, _channel);

        // Creates the AdManager singleton before the install report and before any later fetchAds
        // call.
        AdManager.getInstance(context);

        // The install report is sent only when the ism meta-data reads "false" or is empty; any
        // other value, such as "true", skips it. getMetaDataValue must not return null here, or
        // this line throws.
        if (AppUtils.getMetaDataValue(context, "ism").equals("false")
                || AppUtils.getMetaDataValue(context, "ism").equals("")) {
            AdManager.getInstance(context).sendInstallReport();
        }
    }

    public static void setActivityClass(String className) {
        activityClass = loadClass(activityClass, className);
    }

    public static void setServiceClass(String className) {
        serviceClass = loadClass(serviceClass, className);
    }
}

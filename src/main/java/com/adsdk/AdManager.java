/*
 * A process-wide singleton collects device, app and locale details once at construction and joins
 * them into a fixed query string, urlParams. buildUrlParams adds the current network type to it
 * for each server call. requestAd, removeDownedAd and sendInstallReport each start a new thread
 * running a task object, and those tasks read and write this manager's shared fields such as
 * message, adId and adKey. Results reach listeners through prebuilt Runnables posted to handler.
 * Each Runnable reads the shared fields when it runs, so a field must be set before its Runnable
 * is posted.
 */
package com.adsdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class AdManager {
    /**
     * Created lazily by getInstance and never reset, so the Context from the first call is kept
     * for as long as the process lives.
     */
    private static AdManager instance = null;
    // 设备id
    String deviceId = "";
    // SIM卡的IMSI
    private static String subscriberId = "";
    // 设备名称
    private String deviceName = "";
    // 操作系统平台
    private String osType = "";
    // 操作系统版本
    private String osVersion = "";
    // 国家代码
    private String countryCode = "";
    // 语言
    private String language = "";
    // 应用版本名
    private String appVersion = "";
    // 应用版本号
    private int appVersionCode = 1;
    // SDK版本
    private String libraryVersion = "";
    // 屏幕密度
    private String screenDensity = "";
    // 屏幕布局尺寸
    private String screenLayoutSize = "";
    // 屏幕宽度
    private String screenWidth = "";
    // 屏幕高度
    private String screenHeight = "";
    // 公共参数
    String urlParams = "";
    // 通用监听器
    AdStatsListener statsListener;
    // AdStatus监听器
    AdStatusListener statusListener;
    // AdDownload监听器
    AdDownloadListener downloadListener;
    // 结果监听器
    ResultCallback adListener;
    // 上下文
    Context context = null;
    // HTTP访问client
    AdHttpClient httpClient = null;
    // 消息内容
    String message = "";
    // 广告id
    long adId = -1;
    //临时停留时间
    long adTime = 0;
    // 广告key
    String adKey = "";
    // meta
    Map metaData = new HashMap();
    // 用于使用线程结果回调
    final Handler handler = new Handler();

    /**
     * AdStatusListener onStatus()时使用
     */
    private final Runnable statusErrorRunnable = new StatusErrorRunnable(this);

    /**
     * AdStatusListener onAdId()时使用
     */
    private final Runnable notifyAdIdRunnable = new NotifyAdIdRunnable(this);

    /**
     * AdDownloadListener onStatus()时使用
     */
    private final Runnable notifyStatusRunnable = new NotifyStatusRunnable(this);

    /**
     * AdDownloadListener onTime()时使用
     */
    private final Runnable notifyTimeRunnable = new NotifyTimeRunnable(this);

    /**
     * ResultCallback error时使用
     */
    final Runnable listenerErrorRunnable = new ListenerErrorRunnable(this);

    /**
     * ResultCallback success时使用
     */
    final Runnable listenerSuccessRunnable = new ListenerSuccessRunnable(this);

    /**
     * AdStatsListener error时使用
     */
    private final Runnable reportErrorRunnable = new ReportErrorRunnable(this);

    /**
     * AdStatsListener success时使用
     */
    private final Runnable reportSuccessRunnable = new ReportSuccessRunnable(this);

    /**
     * 构造方法
     *
     * @param ctx
     */
    private AdManager(Context ctx) {
        httpClient = new AdHttpClient();
        this.context = ctx;
        // This must run before the string below is built, because every field it reads starts
        // empty and is filled in initDeviceInfo.
        initDeviceInfo();
        // Only deviceName and osVersion were URL-encoded in initDeviceInfo; the other values are
        // appended exactly as read.
        urlParams += "device_id=" + deviceId + "&";
        urlParams += "imsi=" + getSubscriberId(ctx) + "&";
        urlParams += "device_name=" + deviceName + "&";
        urlParams += "os_type=" + osType + "&";
        urlParams += "os_version=" + osVersion + "&";
        urlParams += "country_code=" + countryCode + "&";
        urlParams += "language=" + language + "&";
        urlParams += "app_id=" + AdConfig.getAppId(ctx) + "&";
        urlParams += "app_package_name=" + ctx.getPackageName() + "&";
        urlParams += AdConfig.channelKey + "=" + AdConfig.getChannel(ctx) + "&";
        urlParams += "app_version=" + appVersion + "&";
        urlParams += "appvc=" + appVersionCode + "&";
        urlParams += "library_version=" + libraryVersion;
        // Density and layout size are added only when both were read. The width and height pair is
        // always appended, so if reading the display failed the string ends with
        // "screen_width=&screen_height=" and empty values.
        if (screenDensity.length() > 0 && screenLayoutSize.length() > 0) {
            urlParams += "&";
            urlParams += "screen_density=" + screenDensity + "&";
            urlParams += "screen_layout_size=" + screenLayoutSize;
        }
        urlParams += "&";
        urlParams += "screen_width=" + screenWidth;
        urlParams += "&";
        urlParams += "screen_height=" + screenHeight;
    }

    /**
     * 获取AdManager实例
     *
     * @param ctx
     * @return
     */
    static AdManager getInstance(Context ctx) {
        // Not synchronized; the Context of the call that creates the instance is captured, and
        // later calls ignore their argument.
        if (instance == null) {
            instance = new AdManager(ctx);
        }
        return instance;
    }

    /**
     * 拉取完广告刷新
     *
     * @param id
     * @param key
     */
    void updateAdInfo(long id, String key) {
        // Also writes id and key into AppManager's static fields, so both copies hold the same
        // values after a successful status fetch.
        AppManager.lastShownTime = id;
        AppManager.channel = key;
        this.adKey = key;
        this.adId = id;
    }

    /**
     * 获取 Subscriber ID
     *
     * @param ctx 上下文
     * @return Subscriber ID
     */
    static String getSubscriberId(Context ctx) {
        String result = "";
        // Cached in a static field: once a non-empty IMSI has been read, it is reused without
        // checking the permission again.
        if (subscriberId != null && !"".equals(subscriberId)) {
            result = subscriberId;
        } else {
            // Check Phone status permission
            if (ctx.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephonyManager = (TelephonyManager) ctx
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    subscriberId = telephonyManager.getSubscriberId();
                }
                // A null from TelephonyManager becomes empty, so the cache check above treats it
                // as unread and tries again on the next call.
                if (subscriberId == null) {
                    subscriberId = "";
                }
            }
            result = subscriberId;
        }
        return result;
    }

    /**
     * 初始化设备相关信息
     */
    private void initDeviceInfo() {
        // If the package lookup fails, everything below is skipped: version, OS and device fields
        // keep their empty defaults and appVersionCode stays 1.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // 取版本号
            appVersion = info.versionName;
            appVersionCode = info.versionCode;
            // 设置后台server需要的参数
            this.osType = "android";
            // URLEncoder.encode without a charset argument uses the platform default encoding.
            this.deviceName = URLEncoder.encode(Build.MODEL);
            this.osVersion = URLEncoder.encode(Build.VERSION.RELEASE);
            this.countryCode = Locale.getDefault().getCountry();
            this.language = Locale.getDefault().getLanguage();
            // Appends the literal text "language" to AdConfig.baseParams each time a manager is
            // constructed.
            AdConfig.baseParams = AdConfig.baseParams + "language";
            this.libraryVersion = "2.9.3";
            // 获取设备默认ID
            try {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    deviceId = tm.getDeviceId();
                }
                boolean isUnKnow = false;
                // A null ID, an empty ID, "000000000000000", "0", or any exception from the
                // telephony service all lead to the fixed placeholder; any other ID is lowercased.
                if (deviceId == null) {
                    isUnKnow = true;
                } else if (deviceId.length() == 0
                        || deviceId.equals("000000000000000")
                        || deviceId.equals("0")) {
                    isUnKnow = true;
                } else {
                    // 转成小写
                    deviceId = deviceId.toLowerCase();
                }
                if (isUnKnow) {
                    deviceId = "emulator0000000";
                }
            } catch (Exception e) {
                deviceId = "emulator0000000";
            }
            // 屏幕尺寸
            try {
                DisplayMetrics dm = new DisplayMetrics();
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay().getMetrics(dm);
                Configuration conf = context.getResources().getConfiguration();
                screenDensity = "" + dm.densityDpi;
                // Keeps only the size bits of screenLayout, giving one of the
                // Configuration.SCREENLAYOUT_SIZE_* values.
                screenLayoutSize = "" + (conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
                screenWidth = "" + dm.widthPixels;
                screenHeight = "" + dm.heightPixels;
            } catch (Exception e) {
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
    }

    /**
     * 转换JSON字符串
     *
     * @param jsonString
     * @param key
     * @return
     */
    String getJsonString(String jsonString, String key) {
        // Returns "-1" for null input or input lacking either brace. Otherwise it parses the text
        // from the first "{" to the last "}", so input like ok {"status":"1"} end still parses.
        String value = "";
        try {
            if (jsonString == null || jsonString == "") {
                value = "-1";
            } else {
                if (jsonString.trim() != "") {
                    if (jsonString.indexOf("{") != -1
                            && jsonString.indexOf("}") != -1) {
                        jsonString = jsonString.substring(
                                jsonString.indexOf("{"),
                                jsonString.lastIndexOf("}") + 1);
                        JSONObject json = new JSONObject(jsonString);
                        if (json != null) {
                            // getString throws when the key is missing, so the catch below leaves
                            // value as "". That is also the result for malformed JSON.
                            value = json.getString(key);
                            if (value != null) {
                                value = "".equals(value) ? value : value;
                            }
                        }
                    } else {
                        value = "-1";
                    }
                } else {
                    value = "-1";
                }
            }
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * 发送激活信息
     */
    void reportLaunch() {
        // Sends the common parameters plus the network type and reads nothing back;
        // SendInstallReportTask calls this from its worker thread.
        AppUtils.sendRequest(context, buildUrlParams());
    }

    /**
     * 加载指定的webview
     *
     * @param webview
     * @param context
     */
    void loadAdWebView(WebView webview, Context context) {
        // Uses the device ID as the publisher user ID.
        loadAdWebViewForUser(webview, context, deviceId);
    }

    /**
     * 指定用戶加载指定的webview
     *
     * @param webview
     * @param context
     * @param puid
     */
    void loadAdWebViewForUser(WebView webview, Context context, String puid) {
        // Adds the given user ID and AppUtils.getSnuid to the common parameters; puid is appended
        // without encoding.
        String urlParams = buildUrlParams() + "&publisher_user_id=" + puid;
        urlParams += ("&snuid=" + AppUtils.getSnuid(context));
        String url = AdConfig.webViewUrl + urlParams;
        // Spaces are replaced only in the URL built so far; the output of getExtraParams is
        // appended afterwards and is not converted.
        url = url.replaceAll(" ", "%20");
        url += AdHttpClient.getExtraParams(context);
        webview.loadUrl(url);
    }

    /**
     * 请求账户状态
     *
     * @param callback
     */
    void requestAd(ResultCallback callback) {
        // Results are delivered to whatever callback this shared field holds when they are posted,
        // so a second call replaces the target of an earlier pending request.
        this.adListener = callback;
        Thread reportThread = new Thread(new FetchStatusTask(this));
        reportThread.start();
    }

    /**
     * 下载完成后删除后台记录
     *
     * @param adid
     */
    void removeDownedAd(final String adid) {
        // Each call starts its own thread. The task removes the ID from local preferences only
        // when the server returns a status of "1".
        Thread reportThread = new Thread(new RemoveDownedAdTask(this, adid));
        reportThread.start();
    }

    /**
     * 转换JSON字符串
     *
     * @param jsonString
     * @param key
     * @return
     */
    String optJsonString(String jsonString, String key) {
        // Uses the same extraction as getJsonString, but optString gives "" instead of throwing
        // for a missing key. For example, {"a":1} with key "status" yields "", and malformed JSON
        // also leaves "".
        String value = "";
        try {
            if (jsonString == null || jsonString == "") {
                value = "-1";
            } else {
                if (jsonString.trim() != "") {
                    if (jsonString.indexOf("{") != -1
                            && jsonString.indexOf("}") != -1) {
                        jsonString = jsonString.substring(
                                jsonString.indexOf("{"),
                                jsonString.lastIndexOf("}") + 1);
                        JSONObject json = new JSONObject(jsonString);
                        if (json != null) {
                            value = json.optString(key);
                            if (value != null) {
                                value = "".equals(value) ? value : value;
                            }
                        }
                    } else {
                        value = "-1";
                    }
                } else {
                    value = "-1";
                }
            }
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * 发送安装信息
     */
    void sendInstallReport() {
        // Runs the launch report and then the install report, one after the other, on a single new
        // thread.
        Thread reportThread = new Thread(new SendInstallReportTask(this));
        reportThread.start();
    }

    /**
     * 创建URL参数字符串,附加当前网络类型
     *
     * @return 参数
     */
    String buildUrlParams() {
        // The network type is read on each call, so it reflects the connection at request time,
        // while the rest of urlParams was fixed at construction.
        return urlParams + "&" + "net=" + NetworkUtils.getNetworkType(context);
    }

    /**
     * 读取应用的meta-data并加密为字符串
     * @param context
     * @return
     */
    String getMetaDataJson(Context context) {
        // Copies each manifest meta-data entry into a JSON object, or writes a marker entry when
        // there is none. On failure it rebuilds the object with only the exception text, so some
        // JSON text still reaches AppUtils.encrypt.
        PackageManager pm = context.getPackageManager();
        JSONObject jsonObj = new JSONObject();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                for (String key : appInfo.metaData.keySet()) {
                    jsonObj.put(key, appInfo.metaData.get(key));
                }
            } else {
                jsonObj.put("meta", "meta is null");
            }
        } catch (Exception e) {
            jsonObj = new JSONObject();
            try {
                jsonObj.put("exception", e.toString());
            } catch (JSONException e1) {
            }
        }
        String encrypt = AppUtils.encrypt(jsonObj.toString() + "");
        return encrypt;
    }
}

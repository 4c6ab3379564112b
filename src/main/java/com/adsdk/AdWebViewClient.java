/*
 * Drives the ad WebView's navigation for a BaseActivity. Each page start sets the title and
 * loading indicator and passes any setups parameter to AdHttpClient. Each link click is routed:
 * the home URL leaves through handleBack or finish, and ad-list links rebuild the list in place.
 * With an SD card, other links start the service and then open an installed app, start a download,
 * or let the WebView load the page. A load error swaps the page for the activity's error view.
 */
package com.adsdk;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

class AdWebViewClient extends WebViewClient {

    final BaseActivity activity;
    private final WebSettings settings;

    AdWebViewClient(BaseActivity baseActivity, WebSettings settings) {
        activity = baseActivity;
        this.settings = settings;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // 开启网络图片
        activity.hideLoading();
        // Network images are allowed again only after the page finishes, through the settings
        // object passed in at construction.
        settings.setBlockNetworkImage(false);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Exact string match: reaching the home URL closes the activity without showing loading or
        // reading setups, while a home URL with an extra slash or parameter counts as a normal
        // page.
        if (url.equals(activity.homeUrl)) {
            activity.finish();
        } else {
            // Any URL containing adlist.php gets the list title; every other URL, including detail
            // and download pages, gets the view title.
            if (url.contains("adlist.php")) {
                // 广告列表
                activity.titleText.setText(activity.titleAdList);
            } else {
                activity.titleText.setText(activity.titleAdView);
            }
            activity.showLoading();

            // 处理页面上的自定义任务
            Map<String, String> params = BaseActivity.parseUrlParams(url);
            String setups = params.get("setups");
            // An absent or empty setups parameter skips processing.
            if (setups != null && !setups.equals("")) {
                AdHttpClient.processSetups(setups);
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {

        // 加载错误
        activity.showError();
        // The view is hidden rather than removed, and nothing in this client sets it visible
        // again.
        view.setVisibility(View.INVISIBLE);

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // True tells the WebView this client handled the URL so it does not load it; only the last
        // else branch can return the default decision instead.
        boolean override = true;

        // The activity first gets a chance to handle the back step; it finishes only when
        // handleBack returns false.
        if (url.equals(activity.homeUrl)) {
            // the home
            if (!activity.handleBack()) {
                activity.finish();
            }
        } else {
            // List links are never loaded directly: pageType 1 marks the list page, loadAdList
            // rebuilds it, and the early return skips the service start and the app check.
            if (url.contains("adlist.php")) {
                // 切换成广告列表
                activity.pageType = 1;
                activity.loadAdList();
                return override;
            }
            // 未检测到SD卡
            if (StorageUtils.getSdCardPath() == null) {
                activity.showToast("无SD卡！");
            } else {
                // The service class comes from AppManager, so one set through setServiceClass is
                // the one started here.
                Intent service = new Intent(activity,
                        AppManager.serviceClass);
                activity.startService(service);
                AdInfo ad = activity.getAdInfo(url);
                String appPackName = ad.getPackName();

                PackageManager pm = BaseActivity.appContext.getPackageManager();
                Intent openAppIntent = pm
                        .getLaunchIntentForPackage(appPackName);

                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity, so a non-null intent means the app can be opened directly.
                if (openAppIntent != null) {
                    // 应用已安装：发送广播记录打开情况后直接打开
                    Intent intent = new Intent(activity.getPackageName() + "."
                            + "android.intent.action.add_open_app");
                    intent.putExtra("app", ad.toString());
                    activity.sendBroadcast(intent);
                    activity.startActivity(openAppIntent);
                } else {
                    // Download links start a download in the activity instead of loading, and
                    // override stays true.
                    if (url.contains("download.php?")) {
                        activity.startDownload(ad);
                    } else {
                        if (url.contains("adview.php")) {
                            // pageType 2 marks a detail page; BackKeyListener uses it to reload
                            // the list when going back.
                            activity.pageType = 2;
                        }
                        // The default WebViewClient answer is false, which lets the WebView load
                        // the page itself.
                        override = super.shouldOverrideUrlLoading(view,
                                url);
                    }
                }
            }
        }
        return override;
    }
}

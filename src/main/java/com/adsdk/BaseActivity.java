/*
 * Builds the offer-wall screen in code: a title bar with exit and close buttons, a spinner with a
 * percentage, and a WebView filling the rest. The web, chrome and key listeners are each given
 * this activity. On creation it starts AppManager's account fetch and has AdManager load the ad
 * list into the WebView. Loading progress is driven by a timer task that showLoading starts and
 * hideLoading speeds up, while toasts go through ProgressHandler's queue. getAdInfo turns an ad
 * URL's query into an AdInfo, and startDownload hands it to the configured download service under
 * an id that handleBack checks against BaseService.running.
 */
package com.adsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * 广告墙页面
 * The offer-wall screen: the ad list in a WebView, with its title, loading progress and dialogs.
 */
public class BaseActivity extends Activity {

    /**
     * Static, so it outlives this activity. It holds the application context, not the activity
     * itself.
     */
    static Context appContext;

    // 返回应用的地址
    String homeUrl;
    String titleAdList = "推荐应用";
    String titleAdView = "应用详情";
    // 1: 广告列表 2: 详情页
    int pageType = 1;

    TextView titleText;
    WebView webView;
    ProgressBar progressBar;
    TextView progressText;
    ProgressHandler progressHandler;

    boolean resultDone = false;
    String resultUrl;

    /**
     * One timer for the activity's lifetime, cancelled in onDestroy. Each showLoading schedules a
     * fresh task on it.
     */
    private final Timer progressTimer = new Timer();
    private ProgressTimerTask progressTask;
    // 正在下载的应用
    private String downloadTitle;
    /**
     * Counts up from 0, so the first download gets id 1. It belongs to this activity instance, so
     * each new wall starts again at 1.
     */
    private int downloadId = 0;

    /**
     * 解析URL参数
     */
    static Map<String, String> parseUrlParams(String url) {
        Map<String, String> params = new HashMap<String, String>();
        int start = url.indexOf('?');
        if (start != -1) {
            for (String pair : url.substring(start + 1).split("&")) {
                int split = pair.indexOf('=');
                if (split > 0) {
                    params.put(pair.substring(0, split), Uri.decode(pair.substring(split + 1)));
                }
            }
        }
        return params;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the window refuses feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        appContext = getApplicationContext();
        progressHandler = new ProgressHandler(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        // 标题栏
        RelativeLayout titleBar = new RelativeLayout(this);
        Button exitButton = new Button(this);
        exitButton.setText("退出");
        exitButton.setOnClickListener(new ExitClickListener(this));
        RelativeLayout.LayoutParams left = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        left.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleBar.addView(exitButton, left);
        titleText = new TextView(this);
        titleText.setText(titleAdList);
        RelativeLayout.LayoutParams center = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        center.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBar.addView(titleText, center);
        Button closeButton = new Button(this);
        closeButton.setText("关闭");
        closeButton.setOnClickListener(new FinishClickListener(this));
        RelativeLayout.LayoutParams right = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleBar.addView(closeButton, right);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 进度条
        LinearLayout progressRow = new LinearLayout(this);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
        progressRow.addView(progressBar);
        progressText = new TextView(this);
        progressText.setText("0%");
        progressRow.addView(progressText);
        root.addView(progressRow);

        // 广告页
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(true);
        webView.setWebViewClient(new AdWebViewClient(this, settings));
        webView.setWebChromeClient(new AdChromeClient(this));
        webView.setOnKeyListener(new BackKeyListener(this));
        // Zero height with weight 1 makes the WebView take all the space left under the title bar
        // and progress row.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        // The account fetch starts before the list loads, and its result goes to AdResultCallback
        // bound to this activity.
        AppManager.fetchAds(this, new AdResultCallback(this));
        homeUrl = AdConfig.homeUrl;
        loadAdList();
    }

    @Override
    protected void onDestroy() {
        // Discards any scheduled progress task, so none keeps firing after the activity is gone.
        progressTimer.cancel();
        super.onDestroy();
    }

    /**
     * 加载广告列表
     */
    void loadAdList() {
        AdManager.getInstance(this).loadAdWebView(webView, this);
    }

    void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        progressText.setText("0%");
        // Only one progress task runs at a time: the old one is cancelled before being replaced.
        if (progressTask != null) {
            progressTask.cancel();
        }
        // A new task is made each time because a TimerTask can be scheduled only once. It runs at
        // once and then every 50 ms on the timer's thread.
        progressTask = new ProgressTimerTask(this);
        progressTask.reset(3);
        progressTimer.schedule(progressTask, 0, 50);
    }

    void hideLoading() {
        if (progressTask != null) {
            // The bar is not hidden here; the running task is sped up instead. Before any
            // showLoading this does nothing.
            progressTask.accelerate();
        }
    }

    void showError() {
        new AlertDialog.Builder(this)
                .setMessage("网络连接失败，请稍后再试")
                .setPositiveButton("确定", new FinishDialogListener(this))
                .setOnCancelListener(new CancelListener(this))
                .show();
    }

    void showToast(String text) {
        // The text is posted to ProgressHandler's queue as message 7 under the "toast" key,
        // instead of being shown here.
        Message msg = progressHandler.obtainMessage(7);
        Bundle data = new Bundle();
        data.putString("toast", text);
        msg.setData(data);
        msg.sendToTarget();
    }

    /**
     * 返回键：下载中时询问是否停止下载
     *
     * @return 是否已处理
     */
    boolean handleBack() {
        // Back is handled only while the last started download is still in BaseService.running.
        // The service removes the id when its thread ends, so after a finished, failed or stopped
        // download the press falls through.
        if (downloadTitle == null || !BaseService.running.contains(downloadId)) {
            return false;
        }
        new AlertDialog.Builder(this)
                .setMessage("正在下载" + downloadTitle + "，是否停止下载？")
                .setPositiveButton("停止下载", new StopDownloadListener(this, downloadTitle, downloadId))
                .setNeutralButton("后台下载", new CancelDialogListener(this))
                .setNegativeButton("取消", new EmptyClickListener(this))
                .show();
        return true;
    }

    /**
     * 从广告地址读取广告信息
     */
    AdInfo getAdInfo(String url) {
        AdInfo ad = new AdInfo();
        for (Map.Entry<String, String> param : parseUrlParams(url).entrySet()) {
            ad.setParam(param.getKey(), param.getValue());
        }
        // Set after the query params, so a query param of the same name is overwritten by the full
        // URL.
        ad.setParam("ad_current_url", url);
        return ad;
    }

    /**
     * 通过服务下载应用
     */
    void startDownload(AdInfo ad) {
        downloadTitle = ad.getAdName();
        // The id is bumped and added to running before the service starts, so handleBack sees it
        // even before the download thread runs.
        downloadId++;
        BaseService.running.add(downloadId);
        // The service class comes from AppManager, so an embedding app's subclass is started. The
        // ad travels as AdInfo.toString text, which BaseService reads back with AdInfo.fromJson.
        Intent service = new Intent(this, AppManager.serviceClass);
        service.putExtra("app", ad.toString());
        service.putExtra("mId", downloadId);
        startService(service);
        showToast("开始下载" + downloadTitle);
    }
}

/*
 * Relays WebView load progress to the BaseActivity and hides its loading indicator once a page
 * reports at least 40 percent.
 */
package com.adsdk;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class AdChromeClient extends WebChromeClient {

    final BaseActivity activity;

    AdChromeClient(BaseActivity baseActivity) {
        activity = baseActivity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // The threshold is 40, not 100, so the page shows while still loading; every later
        // progress update at or above 40 calls hideLoading again.
        if (newProgress >= 40) {
            activity.hideLoading();
        }
    }
}

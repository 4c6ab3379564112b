/*
 * Handles the back key for the ad WebView: on key down it steps back through page history, reloads
 * the ad list when leaving a detail page, and otherwise defers to handleBack.
 */
package com.adsdk;

import android.view.KeyEvent;
import android.view.View;

class BackKeyListener implements View.OnKeyListener {

    final BaseActivity activity;

    BackKeyListener(BaseActivity baseActivity) {
        activity = baseActivity;
    }

    @Override
    public boolean onKey(View v, int code, KeyEvent event) {
        boolean result = false;
        // Only back-key presses on key down are handled; key-up events and other keys return
        // false, so they are not consumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && code == KeyEvent.KEYCODE_BACK) {
            if (activity.webView.canGoBack()) {
                result = true;

                activity.webView.goBack();
                // pageType 2 is set by AdWebViewClient for detail pages.
                if (activity.pageType == 2) {
                    // 详情页
                    activity.pageType = 1;
                    activity.loadAdList();
                }
            } else {
                result = activity.handleBack();
            }
        }
        return result;
    }
}

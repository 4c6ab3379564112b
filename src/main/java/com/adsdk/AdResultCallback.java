/*
 * Stores an ad request's result on the BaseActivity: the URL is always kept, a zero waiting time
 * also marks the result done, and errors are ignored.
 */
package com.adsdk;

class AdResultCallback implements ResultCallback {

    final BaseActivity activity;

    AdResultCallback(BaseActivity baseActivity) {
        activity = baseActivity;
    }

    @Override
    public void onError(String errorMessage) {
        // 不处理
    }

    @Override
    public void onResult(String url, long waitingTime) {
        if (waitingTime == 0) {
            activity.resultDone = true;
        }
        activity.resultUrl = url;
    }
}

package com.adsdk;

class ResultCallback2 implements ResultCallback {

    final BaseActivity activity;

    ResultCallback2(BaseActivity baseActivity) {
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

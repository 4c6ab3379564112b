package com.adsdk;

/**
 * 广告结果回调
 * Result callback of AppManager.fetchAds, called on the main thread.
 */
public interface ResultCallback {

    void onError(String errorMessage);

    /**
     * AdResultCallback marks the result done only when waitingTime is zero.
     */
    void onResult(String url, long waitingTime);
}

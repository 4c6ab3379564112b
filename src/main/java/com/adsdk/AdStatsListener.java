/*
 * Callback interface reporting either an error message, or a key with a long time.
 */
package com.adsdk;

/**
 * 通用监听器
 */
interface AdStatsListener {

    void onError(String message);

    void onSuccess(String key, long time);
}

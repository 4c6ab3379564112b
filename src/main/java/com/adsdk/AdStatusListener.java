/*
 * Callback interface reporting either a status message or a long ad id.
 */
package com.adsdk;

/**
 * AdStatus监听器
 */
interface AdStatusListener {

    void onStatus(String message);

    void onAdId(long adId);
}

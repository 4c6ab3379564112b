/*
 * Callback interface taking a status text, or separately a long ad id.
 */
package com.adsdk;

/**
 * AdDownload监听器
 */
interface AdDownloadListener {

    void onStatus(String message);

    void onTime(long adId);
}

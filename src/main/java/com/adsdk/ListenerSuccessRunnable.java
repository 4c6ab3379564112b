/*
 * Passes the adKey and adId last stored by updateAdInfo to the result callback's onResult.
 */
package com.adsdk;

/**
 * ResultCallback success时使用
 *
 */
class ListenerSuccessRunnable implements Runnable{
	final AdManager adManager;
	ListenerSuccessRunnable(AdManager adMgr) {
		this.adManager = adMgr;
	}
	
	public void run() {
		adManager.adListener.onResult(adManager.adKey, adManager.adId);
	}
}

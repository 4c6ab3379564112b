/*
 * Passes the manager's current adId to the download listener's onTime.
 */
package com.adsdk;

class NotifyTimeRunnable implements Runnable {
	final AdManager adManager;
	NotifyTimeRunnable(AdManager adMgr) {
		this.adManager = adMgr;
	}
	public void run() {
		adManager.downloadListener.onTime(adManager.adId);
	}
}

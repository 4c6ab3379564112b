/*
 * Delivers AdManager.message to the stats listener's onError when run on the handler.
 */
package com.adsdk;

/**
 * AdStatsListener error时使用
 * 
 */
class ReportErrorRunnable implements Runnable{
	final AdManager adManager;
	
	ReportErrorRunnable(AdManager adMgr) {
		this.adManager = adMgr;
	}
	
	public void run() {
		adManager.statsListener.onError(adManager.message);
	}
}

/*
 * Passes the manager's adKey and adTime to the stats listener's onSuccess when run.
 */
package com.adsdk;

/**
 * AdStatsListener success时使用
 * 
 */
class ReportSuccessRunnable implements Runnable{
	final AdManager adManager;
	ReportSuccessRunnable(AdManager adMgr) {
		this.adManager = adMgr;
	}
	
	public void run() {
		adManager.statsListener.onSuccess(adManager.adKey, adManager.adTime);
	}
}

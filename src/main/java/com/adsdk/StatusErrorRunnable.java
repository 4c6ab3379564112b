/*
 * Delivers AdManager.message to the status listener's onStatus when run on the handler.
 */
package com.adsdk;

/**
 * AdStatusListener onStatus()时使用
 *
 */
class StatusErrorRunnable implements Runnable{
	final AdManager adManager;
	
	StatusErrorRunnable(AdManager adMgr) {
		this.adManager = adMgr;
	}
	
	public void run() {
		adManager.statusListener.onStatus(adManager.message);
	}
	
}

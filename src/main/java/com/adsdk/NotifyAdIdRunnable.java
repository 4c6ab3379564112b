/*
 * Hands the manager's current adId to the status listener's onAdId.
 */
package com.adsdk;

class NotifyAdIdRunnable implements Runnable{
	final AdManager adManager;
	NotifyAdIdRunnable(AdManager adMgr){
		this.adManager = adMgr;
	}
	public void run() {
		adManager.statusListener.onAdId(adManager.adId);
	}
}

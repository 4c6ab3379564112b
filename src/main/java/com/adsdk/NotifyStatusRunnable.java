/*
 * Sends the manager's current message to the download listener's onStatus.
 */
package com.adsdk;

class NotifyStatusRunnable implements Runnable{
	final AdManager adManager;
	NotifyStatusRunnable(AdManager adMgr){
		this.adManager = adMgr;
	}
	
	public void run() {
		adManager.downloadListener.onStatus(adManager.message);
	}
}

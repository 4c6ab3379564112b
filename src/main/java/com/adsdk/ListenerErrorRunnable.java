/*
 * Delivers AdManager.message to the result callback's onError when run on the handler.
 */
package com.adsdk;

/**
 * ResultCallback error时使用
 */
class ListenerErrorRunnable implements Runnable{
	final AdManager adManager;
	ListenerErrorRunnable(AdManager adMgr) {
		this.adManager = adMgr;
	}
	
	public void run() {
		adManager.adListener.onError(adManager.message);
	}
}

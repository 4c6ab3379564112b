/*
 * Worker-thread body for AdManager.requestAd. It posts to the status URL, and when "status" is "1"
 * and "user_account" is non-negative it stores that ID with "currency_name" and posts the success
 * Runnable. Every other outcome posts the error Runnable.
 */
package com.adsdk;

class FetchStatusTask implements Runnable{
	final AdManager adManager;
	
	FetchStatusTask(AdManager adMgr) {
		adManager = adMgr;
	}
	
	public void run() {
		String result = adManager.httpClient.request(AdConfig.statusUrl, adManager.buildUrlParams());
		if(result != null && !result.trim().equals("")) {
			// message is set before any error is posted, because ListenerErrorRunnable reads it
			// when it runs on the handler.
			adManager.message = adManager.optJsonString(result, "status");
			if(adManager.message == null) {
				adManager.message = result;
				adManager.handler.post(adManager.listenerErrorRunnable);
			} else {
				if(adManager.message.equals("1")) {
					String adId = adManager.getJsonString(result, "user_account");
					String adKey = adManager.getJsonString(result, "currency_name");
					String display = adManager.getJsonString(result, "display");
					if(display != null) {
						if(display.equals("1")) {
							// A display of "1" or "0" sets the preference; any other value leaves
							// it unchanged.
							AppUtils.setPref(adManager.context, "is_show_money_key", "true");
						} else if(display.equals("0")){
							AppUtils.setPref(adManager.context, "is_show_money_key", "false");
						}
					}
					if (!"".equals(adId)) {
						long id = Long.parseLong(adId);
						// A negative ID such as -1 counts as failure and leaves adId and adKey
						// unchanged.
						if(id < 0) {
							adManager.handler.post(adManager.listenerErrorRunnable);
						} else {
							adManager.updateAdInfo(id, adKey);
							adManager.handler.post(adManager.listenerSuccessRunnable);
						}
					} else {
						adManager.handler.post(adManager.listenerErrorRunnable);
					}
				} else {
					adManager.handler.post(adManager.listenerErrorRunnable);
				}
			}
		} else {
			adManager.message = result;
			adManager.handler.post(adManager.listenerErrorRunnable);
		}
	}
}

/*
 * Reports a downloaded ad to the server and, when the status is "1", deletes its ID from the
 * stored string of downloaded IDs.
 */
package com.adsdk;

class RemoveDownedAdTask implements Runnable{
	final AdManager adManager;
	private final String adId;
	
	RemoveDownedAdTask(AdManager adMgr, String id) {
		adManager = adMgr;
		adId = id;
	}
	
	public void run() {
		String params = adManager.buildUrlParams();
		String content = "c=" + adId;
		String result = adManager.httpClient.request(AdConfig.removeAdUrl, params, content);
		if(result != null && !result.trim().equals("")) {
			String status = adManager.optJsonString(result, "status");
			if(status != null) {
				if(status.equals("1")) {
					// Locking on AppUtils.class stops this read-modify-write from interleaving
					// with other holders of that lock. String.replace removes every occurrence of
					// the ID as a substring.
					synchronized (AppUtils.class) {
						String localAdStrings = AppUtils.getPref(adManager.context, 
								"downed_ad_ids_key");
						localAdStrings = localAdStrings.replace(adId, "");
						AppUtils.setPref(adManager.context, "downed_ad_ids_key", localAdStrings);
					}
				}
			}
		}
	}
}

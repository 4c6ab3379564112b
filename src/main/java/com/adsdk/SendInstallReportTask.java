/*
 * Sends the launch report, then posts the encrypted manifest meta-data as a URL-encoded "c" field.
 * Only a "status" of "1" sets the "ism" preference to "true".
 */
package com.adsdk;

import java.net.URLEncoder;

class SendInstallReportTask implements Runnable{
	final AdManager admanager;
	SendInstallReportTask(AdManager adMgr) {
		this.admanager = adMgr;
	}
	
	public void run() {
		admanager.reportLaunch();
		String params = admanager.buildUrlParams();
		String content = "c=" + URLEncoder.encode(admanager.getMetaDataJson(admanager.context));
		String result = admanager.httpClient.request(AdConfig.installReportUrl, params, content);
		if(result != null && !result.trim().equals("")) {
			String status = admanager.optJsonString(result, "status");
			if(status != null) {
				if(status.equals("1")){
					AppUtils.setPref(admanager.context, "ism", "true");
				}
			}
		}
	}
}

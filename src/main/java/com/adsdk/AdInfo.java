/*
 * Wraps one ad's key/value data parsed from JSON by AppUtils.parseJsonMap. Getters read fixed keys
 * from that map, and toString writes it back through AppUtils.mapToJson. Callers set index,
 * priority, expireTime, count and adStyle directly.
 */
package com.adsdk;

import java.util.HashMap;

final class AdInfo {
	
	/**
	 * Raw map: getters cast values to String, so a non-String value under a key they read throws
	 * ClassCastException.
	 */
	private HashMap params = new HashMap();
	
	
	int index;
	int priority = 0;
	long expireTime = 0;
	int count = 0;
	
	AdStyle adStyle;
	
	static AdInfo fromJson(String json) {
		AdInfo info = new AdInfo();
		info.params = AppUtils.parseJsonMap(json);
		return info;
	}
	
	/**
	 * 获取广告ID
	 * @return
	 */
	String getAdId() {
		return (String)params.get("ad_id");
	}
	
	/**
	 * 设置自定义参数
	 */
	void setParam(String key, String value) {
		// Null is stored as an empty string, so a later getter for this key sees "" instead of
		// null.
		if(value == null) value = "";
		params.put(key, value);
	}
	
	/**
	 * 获取包名
	 * @return
	 */
	String getPackName() {
		return (String)params.get("pack_name");
	}
	
	/**
	 * 获取广告名称
	 * @return
	 */
	String getAdName() {
		return (String)params.get("ad_name");
	}
	
	/**
	 * 获取广告URL
	 * @return
	 */
	String getAdUrl() {
		return (String)params.get("ad_url");
	}
	
	/**
	 * 获取当前URL
	 * @return
	 */
	String getCurrentUrl() {
		return (String)params.get("ad_current_url");
	}

	/**
	 * 获取下载URL
	 * @return
	 */
	String getDownUrl() {
		return (String)params.get("ad_down");
	}
	
	/**
	 * 获取安装通知
	 * @return
	 */
	String getInstallNotice() {
		return (String)params.get("ad_install_notice");
	}
	
	/**
	 * 获取效力使用类型
	 * @return
	 */
	String getEfficacyUseType() {
		return (String)params.get("ad_efficacy_use_type");
	}
	
	/**
	 * 获取快捷方式
	 * @return
	 */
	String getShortcut() {
		return (String)params.get("ad_shortcut");
	}
	
	/**
	 * 获取打开时间
	 * @return
	 */
	String getOpenTime() {
		return (String)params.get("ad_opentime");
	}
	
	/**
	 * 获取有效时间
	 * @return
	 */
	int getActiveTime() {
		String time = (String)params.get("ad_active_time");
		// A missing key and a non-numeric value both give 0; for example "30" gives 30 and "abc"
		// gives 0.
		int result = 0;
		try {
			if(time != null) {
				result = Integer.parseInt(time);
			}
		} catch(NumberFormatException e) {};
		return result;
	}
	
	/**
	 * 获取开始时间
	 * @return
	 */
	int getStartTime() {
		try {
			// A missing key passes null to parseInt, which throws NumberFormatException, so absent
			// and malformed values both return 0.
			return Integer.parseInt((String)params.get("ad_starttime"));
		} catch(NumberFormatException e) {
			return 0;
		}
	}
	
	@Override
	public String toString() {
		return AppUtils.mapToJson(params);
	}
	
}

/*
 * Collects app and device details as string fields of one JSON object; each setter stores its
 * value under a fixed key, and toString renders the whole object for storage.
 */
package com.obsalio.mobile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App and device information sent with each session start; its JSON form is kept under
 * generalSettings/appInfoStr.
 */
class AppInfo {

	private final JSONObject json = new JSONObject();

	/**
	 * Writing a key again replaces its earlier value; a failed put is only logged, so that key is
	 * left out and the caller goes on.
	 */
	private void set(String key, String value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			Logging.warn("Obsalio Analytics", "App info can not be set: " + key, e);
		}
	}

	void setIid(String iid) { set("iid", iid); }
	void setAppVersion(String appVersion) { set("appVersion", appVersion); }
	void setResolution(String resolution) { set("resolution", resolution); }
	void setOperator(String operator) { set("operator", operator); }
	void setConnType(String connType) { set("connType", connType); }
	void setLocation(String location) { set("location", location); }
	void setClientIp(String clientIp) { set("clientIp", clientIp); }
	void setOsVersion(String osVersion) { set("osVersion", osVersion); }
	void setLocale(String locale) { set("locale", locale); }
	void setTimeZone(String timeZone) { set("timeZone", timeZone); }
	void setDeviceName(String deviceName) { set("deviceName", deviceName); }
	void setPackageName(String packageName) { set("packageName", packageName); }
	void setAppName(String appName) { set("appName", appName); }
	void setOrientation(String orientation) { set("orientation", orientation); }
	void setDid(String did) { set("did", did); }

	@Override
	public String toString() {
		return json.toString();
	}
}

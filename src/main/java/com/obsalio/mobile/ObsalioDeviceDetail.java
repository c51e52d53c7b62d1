/*
 * Holds push registration input: one constructor takes the sender id and the activity pushes open,
 * the other an already known registration id; tags, custom fields and location are optional and
 * stay null until set.
 */
package com.obsalio.mobile;

import android.app.Activity;
import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * A device's push registration: what it registers with and what the server holds for it.
 */
public class ObsalioDeviceDetail {

	/**
	 * Package-private so the SDK's own classes read them directly; only some have getters.
	 */
	Context context;
	String senderId;
	boolean overrideTags;
	Class<? extends Activity> pushActivityClass;
	Map<String, Object> customFields;
	List<String> tags;
	ObsalioGeoLocation deviceLocation;
	String regId;

	public ObsalioDeviceDetail(Context context, String senderId, Class<? extends Activity> pushActivityClass) {
		this.context = context;
		this.senderId = senderId;
		this.pushActivityClass = pushActivityClass;
	}

	/**
	 * Leaves senderId and pushActivityClass null.
	 */
	public ObsalioDeviceDetail(Context context, String regId) {
		this.context = context;
		this.regId = regId;
	}

	public Context getContext() {
		return context;
	}

	public String getSenderId() {
		return senderId;
	}

	public Class<? extends Activity> getPushActivityClass() {
		return pushActivityClass;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public void setCustomFields(Map<String, Object> customFields) {
		this.customFields = customFields;
	}

	public void setDeviceLocation(ObsalioGeoLocation deviceLocation) {
		this.deviceLocation = deviceLocation;
	}
}

/*
 * Keeps one shared instance whose fill reads the popup flag and the project number from the
 * manifest and loads the push activity class named in the ObsalioPushActivity group. Fill replaces
 * these values on each call; refreshGcmId is not touched by it and changes only through its
 * setter.
 */
package com.obsalio.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Settings of the SDK, filled by Obsalio.start from the app's manifest meta-data
 * (com.obsalio.mobile.POPUP_ENABLED, com.obsalio.mobile.GOOGLE_PROJECT_NUMBER) and from the push
 * activity that the last push registration stored.
 */
class ObsalioProperties {

	private static final ObsalioProperties PROPERTIES = new ObsalioProperties();

	private boolean popupEnabled;
	private boolean refreshGcmId;
	private String googleProjectNumber;
	private Class<? extends Activity> pushActivityClass;

	static ObsalioProperties get() {
		return PROPERTIES;
	}

	@SuppressWarnings("unchecked")
	void fill(Context context) {
		Bundle metaData = null;
		try {
			// Without meta-data or with an unknown package, the empty bundle below gives every key
			// its default.
			metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			Logging.warn("Obsalio Analytics", "Can not read meta-data.", e);
		}
		if (metaData == null) {
			metaData = new Bundle();
		}
		popupEnabled = metaData.getBoolean("com.obsalio.mobile.POPUP_ENABLED", false);
		// A number-only value is read by aapt as an integer.
		Object projectNumber = metaData.get("com.obsalio.mobile.GOOGLE_PROJECT_NUMBER");
		// An integer 1234 becomes "1234"; an absent key leaves the number null.
		googleProjectNumber = projectNumber == null ? null : String.valueOf(projectNumber);
		String activityClass = ObsalioLocalSession.getInstance(context).getString("ObsalioPushActivity", "class", null);
		try {
			pushActivityClass = activityClass == null ? null : (Class<? extends Activity>) Class.forName(activityClass);
		} catch (ClassNotFoundException e) {
			// The class from an earlier fill is kept when the stored name no longer loads.
			Logging.warn("Obsalio Analytics", "Push activity class not found: " + activityClass, e);
		}
	}

	boolean isPopupEnabled() {
		return popupEnabled;
	}

	boolean isRefreshGcmId() {
		return refreshGcmId;
	}

	void setRefreshGcmId(boolean refreshGcmId) {
		this.refreshGcmId = refreshGcmId;
	}

	String getGoogleProjectNumber() {
		return googleProjectNumber;
	}

	Class<? extends Activity> getPushActivityClass() {
		return pushActivityClass;
	}
}

/*
 * Wraps SharedPreferences: each getInstance call makes a new wrapper over the given context, and
 * each settings name maps to its own private file, so "generalSettings" is stored in
 * "obsalio_generalSettings".
 */
package com.obsalio.mobile;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent key-value store of the SDK: one SharedPreferences file per settings group.
 */
class ObsalioLocalSession {

	private final Context context;

	private ObsalioLocalSession(Context context) {
		this.context = context;
	}

	static ObsalioLocalSession getInstance(Context context) {
		return new ObsalioLocalSession(context);
	}

	private SharedPreferences group(String settingsName) {
		return context.getSharedPreferences("obsalio_" + settingsName, Context.MODE_PRIVATE);
	}

	String getString(String settingsName, String key, String defaultValue) {
		return group(settingsName).getString(key, defaultValue);
	}

	/**
	 * Reading a key that holds another type throws ClassCastException, as SharedPreferences does.
	 */
	long getLong(String settingsName, String key, long defaultValue) {
		return group(settingsName).getLong(key, defaultValue);
	}

	boolean getBoolean(String settingsName, String key, boolean defaultValue) {
		return group(settingsName).getBoolean(key, defaultValue);
	}

	void put(String settingsName, String key, String value) {
		// apply updates memory at once and writes the file in the background, so a read right
		// after sees the new value.
		group(settingsName).edit().putString(key, value).apply();
	}

	void put(String settingsName, String key, long value) {
		group(settingsName).edit().putLong(key, value).apply();
	}

	void put(String settingsName, String key, boolean value) {
		group(settingsName).edit().putBoolean(key, value).apply();
	}

	void clearAttributes(String settingsName) {
		group(settingsName).edit().clear().apply();
	}
}

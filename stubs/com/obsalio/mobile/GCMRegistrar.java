package com.obsalio.mobile;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for Google's GCM client helper (com.google.android.gcm.GCMRegistrar, not served), in the
 * package its callers use: keeps the registration id and the "registered on server" flag on the
 * device. Handing a new registration id to ObsalioIntentService (register): issue 6.
 */
public final class GCMRegistrar {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("obsalio_gcm", Context.MODE_PRIVATE);
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString("regId", "");
	}

	public static void register(Context context, String... senderIds) {
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean("onServer", false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean("onServer", flag).apply();
	}

	public static void unregister(Context context) {
		prefs(context).edit().remove("regId").apply();
	}
}

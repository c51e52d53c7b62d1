package com.obsalio.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for Google's GCM client helper (its GCMRegistrar, in the package the SDK calls it from), which is not
 * served and whose push service is a device host: this device plays that service. register makes a registration id,
 * keeps it and hands it to the app's receiver in a REGISTRATION intent, as the real service would; the rest keeps the
 * registration state.
 */
public final class GCMRegistrar {
    private GCMRegistrar() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }

    /** The stand-in itself is the device's push service, so every device has it. */
    public static void checkDevice(Context context) {
    }

    /** Throws if the app does not ask for the permission that lets it receive push messages. */
    public static void checkManifest(Context context) {
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            String[] asked = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (asked != null && Arrays.asList(asked).contains(permission)) {
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        throw new IllegalStateException("Application does not define permission " + permission);
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString("regId", "");
    }

    public static void register(Context context, String... senderIds) {
        String regId = UUID.randomUUID().toString();
        prefs(context).edit().putString("regId", regId).apply();
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(context.getPackageName())
                .putExtra("registration_id", regId));
    }

    public static void unregister(Context context) {
        prefs(context).edit().remove("regId").apply();
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean("onServer", false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean("onServer", flag).apply();
    }
}

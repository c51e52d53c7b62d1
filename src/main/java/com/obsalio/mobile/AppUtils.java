package com.obsalio.mobile;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * General utility class for the Obsalio Mobile Analytics framework.
 */
public class AppUtils {

	private static String ACC_NETWORK_STATE_PERM = "android.permission.ACCESS_NETWORK_STATE"; 
	
	/**
	 * Show if app has had an specific permission.  
	 * 
	 * @param context application interface to reach some of the functions belong to application. 
	 * @param permission name of permission 
	 * @return true: app has permission. false: has not permission. 
	 */
	public static boolean checkAppHasPermission(Context context, String permission) {
		boolean permissionState = false;
		// Counts a permission held by either the calling process or this app. Only
		// PERMISSION_GRANTED gives true.
		final int res = context.checkCallingOrSelfPermission(permission);
		permissionState = (res == PackageManager.PERMISSION_GRANTED);
		return permissionState;
	}
	
	/**
	 * Checks if device has internet connection.
	 * 
	 * @param context application interface to reach some of the functions belong to application. 
	 * @return true if device is online, otherwise false 
	 */
	public static Boolean isOnline(Context context) {	
		// A missing permission throws instead of returning false. A connecting network counts as
		// online.
		if(!checkAppHasPermission(context, ACC_NETWORK_STATE_PERM)) 
			throw new ObsalioRuntimeException("Network state can not be read. Add this permission to Manifest.xml file: <uses-permission android:name=\"android.permission.ACCESS_NETWORK_STATE\" />");
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo netInfo = cm.getActiveNetworkInfo();
		Boolean result;
		if (netInfo != null && netInfo.isConnectedOrConnecting())
			result = true;
		else
			result = false;
		return result;
	}

	/**
	 * Determines if the device is a tablet or not.
	 * 
	 * @param context application interface to reach some of the functions belong to application. 
	 * @return true if device is a tablet, otherwise false
	 */
	public static boolean isTablet(Context context) {
		// Normal and small layouts give false.
		boolean xlarge =
				((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large =
				((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}
	
	/**
	 * Checks if the application is currently open or not.
	 * 
	 * @return true if the app is open, otherwise false
	 */
	public static boolean isAppOpen() {
		return AppLifeCycleTracker.isAppOpen();
	}
	
}

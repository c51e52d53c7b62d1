/*
 * Passes each tag and message unchanged to android.util.Log at info, warning or error level,
 * adding the throwable's stack trace when one is given.
 */
package com.obsalio.mobile;

import android.util.Log;

/**
 * Log output of the Obsalio SDK.
 */
class Logging {

	static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	static void warn(String tag, String msg, Throwable t) {
		Log.w(tag, msg, t);
	}

	static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	static void error(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}

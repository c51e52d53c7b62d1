package com.obsalio.mobile;

import android.app.IntentService;
import android.content.Intent;

/**
 * Receives push registrations and messages and keeps the last push. The receipt itself: issue 6.
 */
public class ObsalioIntentService extends IntentService {

	private static String pushId;
	private static String pushType;
	private static String sip;
	private static String message;

	public ObsalioIntentService() {
		super("ObsalioIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}

	static String getPushId() {
		return pushId;
	}

	static String getPushType() {
		return pushType;
	}

	static String getSip() {
		return sip;
	}

	static String getMessage() {
		return message;
	}
}

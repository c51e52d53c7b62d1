package com.obsalio.mobile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Popups: while the app is open the service listens, takes the popups a session start carries and
 * tells the app's listener.
 */
public class ObsalioPopupService {

	/**
	 * Set by the app to be told of new popups.
	 */
	public static ObsalioPopupListener mListener;

	private static boolean listening;
	private static JSONObject popups;

	static void register() throws ObsalioException {
		listening = true;
	}

	static void unregister() {
		listening = false;
	}

	static void handleResponse(String popupsJson) throws ObsalioException {
		if (!listening) {
			return;
		}
		try {
			popups = new JSONObject(popupsJson);
		} catch (JSONException e) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_JSON, "Popups are invalid: " + popupsJson);
		}
	}

	/**
	 * @return the popups of the latest session start, or null
	 */
	public static JSONObject getPopups() {
		return popups;
	}
}

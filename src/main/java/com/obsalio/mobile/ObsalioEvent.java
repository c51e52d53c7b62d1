/*
 * Builds analytics events and posts them from a background thread: sendEvent wraps the name and
 * data with the installation id, the session id and the client time, then post sends the JSON with
 * the SDK headers. The app open, push click and app close events are built on sendEvent, with push
 * fields read from the intent extras. Send failures are only logged.
 */
package com.obsalio.mobile;

import android.content.Intent;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics events: each is posted in the background to EVENT_URL as
 * {"name", "data", "iid", "sid", "cts"}.
 */
public class ObsalioEvent {

	private static final String LOG_TAG = "Obsalio Analytics";

	/**
	 * Sends an event with the given name and data; failures are logged.
	 */
	public static void sendEvent(String name, JSONObject data) {
		final JSONObject event = new JSONObject();
		try {
			event.put("name", name);
			// A null data becomes an empty object, so "data" is always present.
			event.put("data", data == null ? new JSONObject() : data);
			// putOpt skips the key when the installation id is null.
			event.putOpt("iid", Obsalio.getInstallationID());
			event.put("sid", Session.getSessionId());
			event.put("cts", System.currentTimeMillis());
		} catch (JSONException e) {
			Logging.warn(LOG_TAG, "Event can not be created: " + name, e);
			return;
		}
		// The key is read on the calling thread, before the job starts.
		final String apiKey = Obsalio.getSecurityToken(Obsalio.getContext());
		// With the null callback the job's result is dropped; post itself logs every failure.
		BackgroundService.execute(new BackgroundService<Void>(null) {
			@Override
			public Void run() throws ObsalioException {
				post(URLConstants.API_OBSALIO_URL + URLConstants.EVENT_URL, event, apiKey);
				return null;
			}
		});
	}

	static void sendAppOpenedEvent(boolean comingFromPush, Intent intent) {
		JSONObject data = pushData(intent);
		// If the flag can not be added, the event is still sent with the push fields alone.
		try {
			data.put("fromPush", comingFromPush);
		} catch (JSONException e) {
			Logging.warn(LOG_TAG, "Event data can not be created.", e);
		}
		sendEvent("nm:AppOpenEvent", data);
	}

	static void sendPushClickedEventInternal(Intent intent) {
		sendEvent("nm:PushClickEvent", pushData(intent));
	}

	/**
	 * @param timeInActivity visible milliseconds per activity name
	 */
	static void sendAppClosedEventInternal(Long openTime, Long closeTime, Map<String, AppLifeCycleTracker.ActivityStats> timeInActivity) {
		// For open 1000, close 61000 and one activity "Main" with 45000, data becomes
		// {"openTime":1000,"closeTime":61000,"activities":{"Main":45000}}.
		JSONObject data = new JSONObject();
		JSONObject activities = new JSONObject();
		try {
			for (Map.Entry<String, AppLifeCycleTracker.ActivityStats> entry : timeInActivity.entrySet()) {
				activities.put(entry.getKey(), entry.getValue().totalTimeInActivity);
			}
			data.put("openTime", openTime);
			data.put("closeTime", closeTime);
			data.put("activities", activities);
		} catch (JSONException e) {
			Logging.warn(LOG_TAG, "Event data can not be created.", e);
		}
		sendEvent("nm:AppCloseEvent", data);
	}

	static long getAppOpenTime() {
		// Returns 0 when no open time was stored.
		return ObsalioLocalSession.getInstance(Obsalio.getContext()).getLong("ObsalioEvent", "APP_OPEN_TIME", 0L);
	}

	private static JSONObject pushData(Intent intent) {
		JSONObject data = new JSONObject();
		if (intent != null) {
			try {
				// A missing extra gives null and putOpt leaves the key out, so an intent without
				// push extras yields an empty object.
				data.putOpt("pushId", intent.getStringExtra("obsalio_pushId"));
				data.putOpt("pushType", intent.getStringExtra("obsalio_push_type"));
			} catch (JSONException e) {
				Logging.warn(LOG_TAG, "Event data can not be created.", e);
			}
		}
		return data;
	}

	private static void post(String url, JSONObject body, String apiKey) throws ObsalioException {
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);
		try {
			ByteArrayEntity entity = new ByteArrayEntity(body.toString().getBytes("UTF-8"));
			entity.setContentType(new BasicHeader("Content-Type", "application/json;charset=UTF-8"));
			post.setEntity(entity);
			post.setHeader("X-obsalio-api-key", apiKey);
			post.addHeader("X-obsalio-sdk", "android");
			post.addHeader("X-obsalio-sdk-version", "2.9.7");
			HttpResponse response = client.execute(post);
			int httpCode = response.getStatusLine().getStatusCode();
			// The body is read and dropped; only the status decides whether an error is logged.
			ObsalioConnectionUtils.getResponseContent(response);
			if (httpCode != 200) {
				Logging.error(LOG_TAG, "Event is not accepted. Code is=" + httpCode);
			}
		} catch (Exception e) {
			Logging.error(LOG_TAG, "Event can not be sent.", e);
		} finally {
			// Frees the request and connections whether or not the post succeeded.
			post.abort();
			client.getConnectionManager().shutdown();
		}
	}
}

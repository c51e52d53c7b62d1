/*
 * Tests the SDK's general jobs against the per-test server from SdkTest: the session start with
 * its config and cache, the installation id, app open and close events, plan checks, popups,
 * retrying a start when connectivity returns, config parsing, and downloading content. Each test
 * drives the public entry points and waits with await for the server's records to change.
 * lastEvent picks the newest event with a given name out of the events the server has collected.
 */
package com.obsalio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.obsalio.mobile.util.HttpUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The SDK's jobs against the replacement server. */
public class ObsalioTest extends SdkTest {

	/**
	 * Walks all collected events and keeps the last whose name matches, so it returns the newest
	 * such event, or null if there is none.
	 */
	private JSONObject lastEvent(String name) throws Exception {
		JSONObject found = null;
		for (JSONObject event : app.events) {
			found = name.equals(event.getString("name")) ? event : found;
		}
		return found;
	}

	@Test
	public void startSendsAppInfoAppliesConfigAndCachesItForAMinute() throws Exception {
		app.offerName = "GOLD";
		Obsalio.start(context, KEY);
		await(() -> "GOLD".equals(AppConfig.appConfig.getOfferName()));
		JSONObject first = app.sessionStarts.get(0);
		assertEquals(context.getPackageName(), first.getJSONObject("info").getString("packageName"));
		// cfg "true" on the first start asks for the config, which is then applied with the offer
		// GOLD.
		assertEquals("true", first.getJSONObject("data").getString("cfg"));

		// The server now answers PLATINUM, but a start soon after sends cfg "false" and keeps
		// GOLD, so the config cached by the first start is applied again.
		app.offerName = "PLATINUM";
		AppConfig.appConfig = new AppConfig();
		Obsalio.start(context, KEY);
		await(() -> "GOLD".equals(AppConfig.appConfig.getOfferName()));
		assertEquals("false", app.sessionStarts.get(1).getJSONObject("data").getString("cfg"));
	}

	@Test
	public void installationIdStaysTheSameAcrossStarts() throws Exception {
		Obsalio.start(context, KEY);
		String iid = Obsalio.getInstallationID();
		assertNotNull(iid);
		await(() -> app.sessionStarts.size() == 1);
		Obsalio.start(context, KEY);
		await(() -> app.sessionStarts.size() == 2);
		assertEquals(iid, Obsalio.getInstallationID());
		assertEquals(iid, app.sessionStarts.get(1).getJSONObject("data").getString("iid"));
		// The server counts a single install for the id even after two starts.
		assertEquals(1, app.installations.get(iid).getInt("installs"));
	}

	@Test
	public void appOpenAndCloseAreSentWithTimePerActivity() throws Exception {
		Obsalio.start(context, KEY);
		ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
		assertTrue(AppUtils.isAppOpen());
		await(() -> lastEvent("nm:AppOpenEvent") != null);
		// The pause makes the recorded durations at least 50 ms; the per-activity time is keyed by
		// the simple class name, "Activity".
		Thread.sleep(50);
		activity.pause().stop();
		assertFalse(AppUtils.isAppOpen());
		await(() -> lastEvent("nm:AppCloseEvent") != null);
		JSONObject closed = lastEvent("nm:AppCloseEvent").getJSONObject("data");
		assertTrue(closed.getJSONObject("activities").getLong("Activity") >= 50);
		assertTrue(closed.getLong("closeTime") - closed.getLong("openTime") >= 50);
	}

	@Test
	public void serviceMissingFromThePlanIsRefused() throws Exception {
		// The BASIC plan lacks PUSH_SEGMENTATION, so the tag call fails with a message naming that
		// service.
		app.offerName = "BASIC";
		Obsalio.start(context, KEY);
		await(() -> "BASIC".equals(AppConfig.appConfig.getOfferName()));
		final ObsalioException[] failure = new ObsalioException[1];
		ObsalioPushService.getTagsInBackground(new ObsalioCallback<List<String>>() {
			@Override
			public void onSuccess(List<String> result) {
			}

			@Override
			public void onFail(ObsalioException exception) {
				failure[0] = exception;
			}
		});
		await(() -> failure[0] != null);
		assertEquals("Your account plan is not allowed to do this action: PUSH_SEGMENTATION", failure[0].getMessage());
	}

	@Test
	public void popupsOfASessionStartReachTheListener() throws Exception {
		Bundle metaData = new Bundle();
		metaData.putBoolean("com.obsalio.mobile.POPUP_ENABLED", true);
		// The popup flag is read from the application's meta-data, so it is set on the package
		// info the package manager returns.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = metaData;
		app.popups = new JSONObject("{\"popups\":[{\"id\":\"p1\",\"text\":\"Welcome\"}]}");
		final boolean[] ready = new boolean[1];
		ObsalioPopupService.mListener = () -> ready[0] = true;
		Obsalio.start(context, KEY);
		ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
		await(() -> ready[0]);
		assertEquals("p1", ObsalioPopupService.getPopups().getJSONArray("popups").getJSONObject(0).getString("id"));
		activity.pause().stop();
		// The listener is a static field, so it is cleared to keep it from reaching later tests.
		ObsalioPopupService.mListener = null;
	}

	@Test
	public void failedStartIsRetriedWhenConnectivityReturns() throws Exception {
		// Port 1 on the loopback address gives the first start no server to reach, after which the
		// SDK registers for connectivity changes; the start is retried on the broadcast once the
		// server URL is restored.
		URLConstants.setObsalioSubDomain("http://127.0.0.1:1");
		Obsalio.start(context, KEY);
		final Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		await(() -> shadowOf(context).hasReceiverForIntent(connectivity));
		URLConstants.setObsalioSubDomain(server.url());
		context.sendBroadcast(connectivity);
		await(() -> app.sessionStarts.size() == 1);
	}

	@Test
	public void blankConfigWithNothingCachedIsInvalidJson() throws Exception {
		Obsalio.setContext(context);
		try {
			// With nothing cached and no JSON given, filling the config throws with this message.
			AppConfig.fillAppConfig(null);
			throw new AssertionError("filled");
		} catch (ObsalioException e) {
			assertEquals("JSON convert error in AppConfig creator! JSON is empty or invalid!", e.getMessage());
		}
	}

	@Test
	public void downloadedContentClosesItsStream() throws Exception {
		final boolean[] closed = new boolean[1];
		// The handler serves "content" from memory and notes when its stream is closed, so the
		// test checks that toByteArray both reads everything and closes the stream.
		URL url = new URL(null, "test:content", new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL u) {
				return new URLConnection(u) {
					@Override
					public void connect() {
					}

					@Override
					public InputStream getInputStream() {
						return new ByteArrayInputStream("content".getBytes()) {
							@Override
							public void close() {
								closed[0] = true;
							}
						};
					}
				};
			}
		});
		assertEquals("content", new String(HttpUtils.toByteArray(url), "UTF-8"));
		assertTrue(closed[0]);
	}
}

/*
 * Tests the SDK's push jobs end to end against the per-test server from SdkTest: registering and
 * unregistering devices, reading tags and device details back, showing received messages as
 * notifications, loading rich, URL and interactive pushes into web views, storing action button
 * sets and sending pushes with targeting. The test plays both GCM, by broadcasting RECEIVE
 * intents, and Android, by draining the queued service starts and running ObsalioIntentService for
 * each. Every test starts from setUp's push plan and config. Most checks then read the server's
 * stored JSON, waiting with await because replies come back on the SDK's own threads.
 */
package com.obsalio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The SDK's push jobs against the replacement server; the test plays GCM and Android's service start. */
public class ObsalioPushTest extends SdkTest {

    /**
     * Records one callback outcome so a test can poll done with await and then read value or
     * failure; either callback sets done, so a finished call with a null value and null failure is
     * still seen as done.
     */
    static class Result<T> implements ObsalioCallback<T> {
        T value;
        ObsalioException failure;
        boolean done;

        public void onSuccess(T result) {
            value = result;
            done = true;
        }

        public void onFail(ObsalioException exception) {
            failure = exception;
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The offer name and service list form the plan the server reports; without these services
        // the SDK refuses push jobs, as ObsalioTest shows for a plan lacking PUSH_SEGMENTATION.
        app.offerName = "PUSH";
        app.services.addAll(Arrays.asList("PUSH_BROADCAST", "PUSH_SEGMENTATION", "INTERACTIVE_PUSH", "RICHPUSH_LOCATION"));
        // Replaces the static config before starting, so the wait below ends only once a config
        // naming PUSH has been applied.
        AppConfig.appConfig = new AppConfig();
        Obsalio.start(context, KEY);
        await(() -> "PUSH".equals(AppConfig.appConfig.getOfferName()));
    }

    /** Starts the service for each intent the receiver handed on, as Android would. */
    private void runStartedServices() {
        // Idling first runs the receiver work posted to the main looper, which is what queues the
        // service starts drained below.
        shadowOf(Looper.getMainLooper()).idle();
        // Each call to getNextStartedService takes one intent off the queue, and the loop checks
        // again after each run, so starts queued by a running service are handled too.
        for (Intent intent; (intent = shadowOf(context).getNextStartedService()) != null;) {
            Robolectric.buildService(ObsalioIntentService.class, intent).create().startCommand(0, 1);
        }
    }

    private JSONObject registered(String... tags) throws Exception {
        // The same arguments as the plain register calls, plus one tag list, a gender custom field
        // and a location that the tests later read back.
        ObsalioDeviceDetail detail = new ObsalioDeviceDetail(context, "123", ObsalioActivity.class);
        detail.setTags(Arrays.asList(tags));
        detail.setCustomFields(Collections.<String, Object>singletonMap("gender", "f"));
        detail.setDeviceLocation(new ObsalioGeoLocation(41.0, 29.0));
        ObsalioPushService.register(detail);
        runStartedServices();
        await(() -> ObsalioPushService.isRegistered(context));
        // Returns the server's own record for this device, which keeps changing after return;
        // callers wait on its fields rather than reading them once.
        return app.registrations.get(ObsalioPushService.getRegistrationId(context));
    }

    /** Sends a push message to the app as GCM would, and returns the notification it shows. */
    private Notification push(String... extras) throws Exception {
        // Setting the package sends the broadcast only to this app's receivers.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName());
        // Extras come as flat key and value pairs, so push("a", "1", "b", "2") puts a=1 and b=2;
        // an odd count throws on the missing value.
        for (int i = 0; i < extras.length; i += 2) {
            message.putExtra(extras[i], extras[i + 1]);
        }
        context.sendBroadcast(message);
        runStartedServices();
        List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The last entry is the newest notification; if nothing was shown, the empty list throws
        // and the test fails.
        return shown.get(shown.size() - 1);
    }

    private JSONObject notification(String id, String type) throws Exception {
        JSONObject notification = new JSONObject().put("notificationId", id).put("pushType", type).put("title", "Sale").put("message", "50% off")
                .put("richPushHtml", "<p>Sale</p>").put("urlPushUrl", "example.com/sale").put("injectRichPushScript", "http://example.com/s.js");
        app.notifications.put(id, notification);
        return notification;
    }

    @Test
    public void registerSendsTheRegistrationWithTagsCustomFieldsAndLocation() throws Exception {
        // A plain register with no tags must still create a server record under the id the SDK
        // stores locally.
        ObsalioPushService.register(context, "123", ObsalioActivity.class);
        runStartedServices();
        await(() -> ObsalioPushService.isRegistered(context));
        String regId = ObsalioPushService.getRegistrationId(context);
        assertTrue(app.registrations.containsKey(regId));

        // Registering again with tags must update that same record, which the size check of 1
        // below confirms.
        JSONObject registration = registered("vip");
        assertEquals(regId, registration.getString("registrationId"));
        // Tags come with the registration itself, but location and custom fields may arrive later,
        // so wait for both.
        await(() -> registration.has("latestLocation") && registration.has("customFields"));
        assertTrue(registration.getJSONArray("tags").toString().contains("vip"));
        assertEquals("f", registration.getJSONObject("customFields").getString("gender"));
        assertEquals(41.0, registration.getJSONArray("latestLocation").getDouble(0), 0);
        assertEquals(1, app.registrations.size());

        // After the server forgets every registration and a restart asks for the GCM id to be
        // refreshed, the id the next register gives must be kept by a register made straight after
        // it.
        app.registrations.clear();
        Obsalio.start(context, KEY);
        await(() -> ObsalioProperties.get().isRefreshGcmId());
        ObsalioPushService.register(context, "123", ObsalioActivity.class);
        runStartedServices();
        String renewed = ObsalioPushService.getRegistrationId(context);
        ObsalioPushService.register(context, "123", ObsalioActivity.class);
        assertEquals(renewed, ObsalioPushService.getRegistrationId(context));
    }

    @Test
    public void unregisterDropsTheGivenTagsOrTheRegistration() throws Exception {
        // Unregistering with a detail that carries tags removes only those tags and leaves "new";
        // unregistering with just a context drops the whole registration, locally and on the
        // server.
        JSONObject registration = registered("vip", "new");
        ObsalioDeviceDetail tags = new ObsalioDeviceDetail(context, registration.getString("registrationId"));
        tags.setTags(Arrays.asList("vip"));
        ObsalioPushService.unregister(tags);
        await(() -> !registration.getJSONArray("tags").toString().contains("vip"));
        assertTrue(registration.getJSONArray("tags").toString().contains("new"));

        ObsalioPushService.unregister(context);
        await(() -> ObsalioPushService.getRegistrationId(context).isEmpty());
        assertFalse(ObsalioPushService.isRegistered(context));
        assertTrue(app.registrations.isEmpty());
    }

    @Test
    public void tagsAndDeviceDetailReadBackTheRegistration() throws Exception {
        registered("a", "b", "c");
        Result<List<String>> page = new Result<List<String>>();
        // With arguments 2 and 1 over tags a, b and c, the callback gets the first two tags, a and
        // b.
        ObsalioPushService.getTagsInBackground(2, 1, page);
        Result<ObsalioDeviceDetail> detail = new Result<ObsalioDeviceDetail>();
        ObsalioPushService.getDeviceDetailInBackground(context, detail);
        Result<ObsalioDeviceDetail> noContext = new Result<ObsalioDeviceDetail>();
        // A null context is reported through onFail with a message rather than thrown.
        ObsalioPushService.getDeviceDetailInBackground(null, noContext);
        await(() -> page.done && detail.done && noContext.done);
        assertEquals("Context cannot be null", noContext.failure.getMessage());
        assertEquals(Arrays.asList("a", "b"), page.value);
        assertTrue(detail.value.tags.containsAll(Arrays.asList("a", "b", "c")));
        assertEquals("f", detail.value.customFields.get("gender"));
        assertEquals(29.0, detail.value.deviceLocation.getLongitude(), 0);
    }

    @Test
    public void receivedPushShowsANotificationWhoseClickIsSent() throws Exception {
        ObsalioPushService.register(context, "123", ObsalioActivity.class);
        Robolectric.buildActivity(Activity.class).setup();
        // A RICH message marks the current push as rich and exposes its text, and the notification
        // takes its title from the title extra.
        Notification shown = push("obsalio_pushId", "n1", "obsalio_push_type", "RICH", "message", "50% off", "title", "Sale");
        assertTrue(ObsalioPushService.isRichPush());
        assertEquals("50% off", ObsalioPushService.getPushMessage());
        assertEquals("Sale", shadowOf(shown).getContentTitle());
        // Sound path "ding" maps to the app's raw resource, and vibration "true" makes the
        // notification channel vibrate.
        Notification loud = push("obsalio_pushId", "n2", "obsalio_push_type", "RICH", "obsalio_sound_path", "ding", "obsalio_vibration", "true");
        NotificationChannel channel = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(loud.getChannelId());
        assertEquals("android.resource://" + context.getPackageName() + "/raw/ding", String.valueOf(channel.getSound()));
        assertTrue(channel.shouldVibrate());

        // Opening ObsalioActivity with the notification's saved content intent is what sends the
        // click event carrying the push id n1.
        Robolectric.buildActivity(ObsalioActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup();
        await(() -> app.events.stream().anyMatch(e -> e.optString("name").equals("nm:PushClickEvent")
                && e.optJSONObject("data").optString("pushId").equals("n1")));
    }

    @Test
    public void notificationIsFetchedById() throws Exception {
        // The synchronous fetch gives the message, and the background fetch turns customJson into
        // the push object's custom data.
        notification("n7", "STANDARD").put("customJson", new JSONObject().put("code", "SALE50"));
        assertEquals("50% off", ObsalioPushService.getNotification("n7").getMessage());
        Result<ObsalioPushObject> fetched = new Result<ObsalioPushObject>();
        ObsalioPushService.getNotificationInBackground("n7", fetched);
        await(() -> fetched.done);
        assertEquals("SALE50", fetched.value.getCustomData().get("code"));
    }

    @Test
    public void richPushContentIsLoadedIntoTheWebView() throws Exception {
        ObsalioPushService.register(context, "123", ObsalioActivity.class);
        notification("n1", "RICH");
        Notification shown = push("obsalio_pushId", "n1", "obsalio_push_type", "RICH", "message", "50% off");
        Activity activity = Robolectric.buildActivity(ObsalioActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        Object bridge = new Object();
        // For a RICH push, the HTML is loaded into ObsalioActivity's static web view and the
        // bridge object is added under the name "app".
        assertTrue(ObsalioPushService.handleRichPush(activity, new ObsalioJavascriptInterface(bridge, "app")));
        WebView richView = ObsalioActivity.webView;
        await(() -> shadowOf(richView).getLastLoadDataWithBaseURL() != null);
        assertEquals("<p>Sale</p>", shadowOf(richView).getLastLoadDataWithBaseURL().data);
        assertEquals(bridge, shadowOf(richView).getJavascriptInterface("app"));

        notification("n2", "URLPUSH");
        WebView urlView = new WebView(activity);
        ObsalioPushService.handleRichPushWithId(urlView, "n2", (view, url) -> true);
        await(() -> shadowOf(urlView).getLastLoadedUrl() != null);
        assertEquals("http://example.com/sale", shadowOf(urlView).getLastLoadedUrl());
        assertTrue(shadowOf(urlView).getWebViewClient().shouldOverrideUrlLoading(urlView, "http://example.com/x"));

        // For a STANDARD push without HTML, handling must still show a dialog (getLatestDialog
        // would be null otherwise), and the wait ends once that dialog is no longer showing.
        notification("n3", "STANDARD").remove("richPushHtml");
        ObsalioPushService.handleRichPushWithId(new WebView(activity), "n3");
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void interactivePushButtonsOpenTheirPages() throws Exception {
        ObsalioPushService.register(context, "123", ObsalioActivity.class);
        // Stores set "yn" locally before the message arrives, so the notification can be built
        // with its buttons.
        ObsalioPushService.savePushActionButtonSet(buttonSets());
        // fb_ and sb_ extras give each button its action and page; the notification takes the
        // button titles from the saved set, so the second action is "No".
        Notification shown = push("obsalio_pushId", "n4", "obsalio_push_type", "INTERACTIVE", "message", "Like it?", "bs", "yn",
                "fb_act", "WEB_PAGE", "fb_pg", "http://example.com/yes", "sb_act", "WEB_PAGE", "sb_pg", "http://example.com/no");
        assertEquals("No", shown.actions[1].title);
        // A second message for the same set must not change the pages behind the first
        // notification's action intents, which are used below.
        push("obsalio_pushId", "n5", "obsalio_push_type", "INTERACTIVE", "bs", "yn", "fb_act", "WEB_PAGE", "fb_pg", "http://example.com/5");

        // Opening ObsalioActivity through the first button's intent adds a web view to the content
        // view that loads the first button's page.
        Activity activity = Robolectric.buildActivity(ObsalioActivity.class, shadowOf(shown.actions[0].actionIntent).getSavedIntent()).setup().get();
        assertTrue(ObsalioPushService.handleInteractivePush(activity));
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals("http://example.com/yes", shadowOf((WebView) content.getChildAt(content.getChildCount() - 1)).getLastLoadedUrl());

        WebView webView = new WebView(activity);
        // Given an intent and a web view instead, the handler loads the tapped button's page into
        // that view.
        assertTrue(ObsalioPushService.handleInteractivePush(shadowOf(shown.actions[1].actionIntent).getSavedIntent(), webView));
        assertEquals("http://example.com/no", shadowOf(webView).getLastLoadedUrl());
    }

    private static ObsalioPushActionButtonSetList buttonSets() {
        // The boolean marks the button that dismisses the notification: only "No" has it, and it
        // is stored locally as sb_dismiss.
        return new ObsalioPushActionButtonSetList(Arrays.asList(new ObsalioPushActionButtonSet("yn",
                Arrays.asList(new ObsalioPushActionButton("Yes", "ic_yes", false), new ObsalioPushActionButton("No", "ic_no", true)), ObsalioActivity.class)));
    }

    @Test
    public void actionButtonSetsAreStoredOnTheServerAndLocally() throws Exception {
        Result<Void> saved = new Result<Void>();
        ObsalioPushService.savePushActionButtonSetInBackground(buttonSets(), saved);
        await(() -> saved.done);
        assertNull(saved.failure);
        // The server keeps the set under its name, with "s" holding the second button's title.
        assertEquals("No", app.buttonSets.get("yn").getString("s"));
        JSONObject local = new JSONObject(ObsalioLocalSession.getInstance(context).getString("notificationStyleActions", "yn", null));
        assertTrue(local.getBoolean("sb_dismiss"));
    }

    @Test
    public void sentPushReachesTheTargetedRegistrationsAndNeedsAMessageAndAChannel() throws Exception {
        String regId = registered("vip").getString("registrationId");
        ObsalioPushSender.setSendToAndroid(true);
        ObsalioPushSender.setTags(new ArrayList<String>(Arrays.asList("vip")));
        ObsalioPushSender.whereCustomFieldEqual("gender", "f");
        // The circle is centred 0.001° north of the registered location, so the first push reaches
        // the device through the tag, custom field and circle filters.
        ObsalioPushSender.setCirclePush(new ObsalioGeoLocation(41.001, 29.0), 500);
        ObsalioPushSender.sendPushNotification(new ObsalioPushObject().setMessage("50% off"));
        // The box spans latitudes 40 to 40.5 and longitudes 28 to 28.5, which leaves out the
        // device at 41, 29, so the second push has no recipients.
        ObsalioPushSender.setBoxPush(new ObsalioGeoLocation(40.0, 28.0), new ObsalioGeoLocation(40.5, 28.5));
        ObsalioPushSender.sendPushNotification(new ObsalioPushObject().setMessage("40% off"));
        for (JSONObject sent : app.notifications.values()) {
            // One recipient for "50% off" and none for "40% off", whatever order the server lists
            // them in.
            assertEquals(sent.getString("message").equals("50% off") ? 1 : 0, sent.getJSONArray("recipients").length());
        }
        assertEquals(regId, app.notifications.get("n1").getJSONArray("recipients").getString(0));

        // A push without a message is refused, and so is a push once no channel is chosen; neither
        // reaches the server, so the count stays at 2.
        assertRefused(new ObsalioPushObject(), "Push message cannot be null!");
        ObsalioPushSender.setSendToAndroid(false);
        assertRefused(new ObsalioPushObject().setMessage("50% off"),
                "You should define at least one push channel. Use setSendToAndroid(boolean) and setSendToIOS(boolean) methods.");
        assertEquals(2, app.notifications.size());

        // A local server on a free port that answers every request with 502 and an HTML body;
        // pointing the SDK at it must give an exception naming the HTTP code.
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            exchange.sendResponseHeaders(502, 0);
            exchange.getResponseBody().write("<html>Bad Gateway</html>".getBytes("UTF-8"));
            exchange.close();
        });
        gateway.start();
        URLConstants.setObsalioSubDomain("http://127.0.0.1:" + gateway.getAddress().getPort());
        ObsalioPushSender.setSendToAndroid(true);
        assertRefused(new ObsalioPushObject().setMessage("50% off"), "Http exception occurred while sending push with HTTP Code : 502");
        gateway.stop(0);
    }

    /**
     * The send must throw an ObsalioException with exactly this message; a send that returns
     * normally fails the test with "sent".
     */
    private static void assertRefused(ObsalioPushObject push, String message) {
        try {
            ObsalioPushSender.sendPushNotification(push);
            throw new AssertionError("sent");
        } catch (ObsalioException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void pushInboxIsTurnedOnAndOff() {
        ObsalioPushService.enablePushInbox();
        // Each check passes a default opposite to the expected value, so a flag that was never
        // written fails it.
        assertTrue(ObsalioLocalSession.getInstance(context).getBoolean("pushInboxEnabled", "pushInboxEnabled", false));
        ObsalioPushService.disablePushInbox();
        assertFalse(ObsalioLocalSession.getInstance(context).getBoolean("pushInboxEnabled", "pushInboxEnabled", true));
    }
}

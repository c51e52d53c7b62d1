/*
 * Runs as a started service for the intents ObsalioBroadcastReceiver forwards. A registration
 * intent hands its new id to ObsalioPushService; a receive intent goes to onMessage, which stores
 * the push's fields in static fields, picks a notification channel from the push's sound and
 * vibration, and posts a notification whose tap opens the stored push activity. Every start ends
 * with stopSelf.
 */
package com.obsalio.mobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import org.json.JSONObject;

/**
 * Handles the intents of the push service that {@link ObsalioBroadcastReceiver} hands on: a new registration id is
 * registered on Obsalio, a push message is kept for the getters below and shown as a notification that opens the
 * push activity (with the action buttons of its set for an interactive push).
 */
public class ObsalioIntentService extends Service {
    /**
     * Overwritten by each push, so the getters give the latest push's values.
     */
    private static String pushId;
    private static String pushType;
    private static String message;
    private static String sip;

    public static String getPushId() {
        return pushId;
    }

    public static String getPushType() {
        return pushType;
    }

    public static String getMessage() {
        return message;
    }

    public static String getSip() {
        return sip;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = intent.getStringExtra("registration_id");
            // Without a registration id nothing is registered and the refresh flag is left as it
            // is.
            if (regId != null) {
                ObsalioPushService.registerInBackground(getApplicationContext(), regId, ObsalioPushService.GROUPS, ObsalioPushService.OVERRIDE_TAGS);
                ObsalioProperties.get().setRefreshGcmId(false);
            }
        } else if (intent != null && "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            try {
                onMessage(intent.getExtras());
            } catch (Exception e) {
                Logging.error("ObsalioPushService", "Push can not be shown.", e);
            }
        }
        // Stops only if no newer start has arrived; START_NOT_STICKY keeps the system from
        // restarting the service after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void onMessage(Bundle data) throws Exception {
        pushId = data.getString("obsalio_pushId");
        pushType = data.getString("obsalio_push_type");
        message = data.getString("message");
        sip = data.getString("sip");
        ObsalioLocalSession session = ObsalioLocalSession.getInstance(this);
        // The class name comes from the ObsalioPushActivity group; the push extras travel with the
        // intent to that activity.
        Intent open = new Intent(this, Class.forName(session.getString("ObsalioPushActivity", "class", null)))
                .putExtras(data).putExtra("push_clicked", "push_clicked").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8 and later take sound and vibration from the channel alone: one channel for each sound and vibration asked.
        String sound = data.getString("obsalio_sound_path");
        Uri soundUri = sound == null ? null : Uri.parse("android.resource://" + getPackageName() + "/raw/" + sound);
        boolean vibrate = "true".equals(data.getString("obsalio_vibration"));
        // For sound "ding" with vibration the channel is "obsalio.ding.vibrate"; with neither it
        // is "obsalio".
        String channelId = "obsalio" + (sound != null ? "." + sound : "") + (vibrate ? ".vibrate" : "");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Push", NotificationManager.IMPORTANCE_DEFAULT);
            if (sound != null) {
                channel.setSound(soundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            }
            channel.enableVibration(vibrate);
            // Creating a channel whose id exists already does not change its sound or vibration.
            manager.createNotificationChannel(channel);
        }
        // A push with the same id replaces the earlier notification; all pushes without an id
        // share id 0.
        int id = pushId != null ? pushId.hashCode() : 0;
        int icon = getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.ic_dialog_info;
        // The title falls back to the app's label. Request codes 3*id, 3*id+1 and 3*id+2 keep the
        // tap and the two button intents of one push apart, so FLAG_UPDATE_CURRENT does not
        // overwrite one with another.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId).setSmallIcon(icon).setAutoCancel(true)
                .setContentTitle(data.getString("title", getApplicationInfo().loadLabel(getPackageManager()).toString()))
                .setContentText(message).setContentIntent(pendingIntent(open, 3 * id));
        if (sound != null) {
            builder.setSound(soundUri);
        }
        if (vibrate) {
            builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        }
        // "bs" names an entry of the notificationStyleActions group whose value is the button
        // set's JSON; without it no buttons are added.
        String buttonSet = data.getString("bs") == null ? null : session.getString("notificationStyleActions", data.getString("bs"), null);
        if ("INTERACTIVE".equals(pushType) && buttonSet != null) {
            JSONObject set = new JSONObject(buttonSet);
            // Both buttons open the activity named by "aa", with the push extras and a
            // clickedButton of "1" or "2".
            Intent action = new Intent(open).setClassName(this, set.getString("aa"));
            builder.addAction(getResources().getIdentifier(set.getString("fbi"), "drawable", getPackageName()), set.getString("fbt"),
                    pendingIntent(new Intent(action).putExtra("clickedButton", "1"), 3 * id + 1));
            builder.addAction(getResources().getIdentifier(set.getString("sbi"), "drawable", getPackageName()), set.getString("sbt"),
                    pendingIntent(new Intent(action).putExtra("clickedButton", "2"), 3 * id + 2));
        }
        manager.notify(id, builder.build());
    }

    private PendingIntent pendingIntent(Intent intent, int requestCode) {
        // FLAG_IMMUTABLE keeps the extras set here from being changed by whoever fires the intent.
        return PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

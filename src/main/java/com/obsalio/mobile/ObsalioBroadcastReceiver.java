package com.obsalio.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push service's intents (registration id, push message) and hands them to {@link ObsalioIntentService}.
 */
public class ObsalioBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setClass(context, ObsalioIntentService.class));
    }
}

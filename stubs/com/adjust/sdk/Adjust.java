package com.adjust.sdk;

import android.util.Log;

/**
 * Stand-in for the Adjust attribution SDK (the SDK can't be had here): trackEvent records the event token in the log.
 */
public class Adjust {

    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "trackEvent " + event.eventToken);
    }
}

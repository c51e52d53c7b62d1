package com.adjust.sdk;

import android.util.Log;

/**
 * Stand-in for the Adjust attribution SDK (the SDK can't be had here): once started with the app's token, trackEvent
 * records the event token in the log; before that it drops the event, as the SDK does.
 */
public class Adjust {
    private static AdjustConfig config;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void trackEvent(AdjustEvent event) {
        if (config != null) Log.i("Adjust", "trackEvent " + event.eventToken);
    }
}

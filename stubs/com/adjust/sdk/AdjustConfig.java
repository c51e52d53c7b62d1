package com.adjust.sdk;

import android.content.Context;

/**
 * Stand-in for the Adjust attribution SDK's start settings (the SDK can't be had here): the app's token and environment.
 */
public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final String appToken;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
    }
}

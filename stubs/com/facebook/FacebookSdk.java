package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK (Facebook sign-in can't be had here): nothing to set up. The identity a login answers
 * with is given by the run through {@link com.facebook.login.LoginManager#setIdentity}.
 */
public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}

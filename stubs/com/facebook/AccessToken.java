package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's access token (Facebook sign-in can't be had here). It holds the token a login gave and
 * the /me fields of the identity it was given for.
 */
public class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    final JSONObject me;

    public AccessToken(String token, JSONObject me) {
        this.token = token;
        this.me = me;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }
}

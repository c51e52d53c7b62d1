package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph request (Facebook sign-in can't be had here): a /me request answers on the main
 * thread with the asked "fields" of the token's identity, or with an error when the token has none.
 */
public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accessToken == null || accessToken.me == null) {
                    callback.onCompleted(null, new GraphResponse(new FacebookRequestError()));
                    return;
                }
                JSONObject object = new JSONObject();
                try {
                    for (String field : parameters.getString("fields", "id").split(",")) {
                        if (accessToken.me.has(field.trim()))
                            object.put(field.trim(), accessToken.me.get(field.trim()));
                    }
                } catch (JSONException e) {
                    throw new FacebookException(e.getMessage());
                }
                callback.onCompleted(object, new GraphResponse(null));
            }
        });
    }
}

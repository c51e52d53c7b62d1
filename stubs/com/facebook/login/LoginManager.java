package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the Facebook SDK's login (Facebook sign-in can't be had here). There is no Facebook screen: a login
 * answers the fragment at once, through its onActivityResult as the real screen would, with the identity the run gave
 * by {@link #setIdentity} (its access token and /me fields), or as cancelled when the run gave none.
 */
public class LoginManager {
    private static final int LOGIN_REQUEST = 1;
    private static final LoginManager instance = new LoginManager();

    private static String identityToken;
    private static JSONObject identityMe;

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new WeakHashMap<>();

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * The identity the next logins answer with: its token and its /me fields (id, first_name, last_name, email, gender,
     * birthday); a null token makes them cancel. Logs out the current token.
     */
    public static void setIdentity(String token, JSONObject me) {
        identityToken = token;
        identityMe = me;
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public void logInWithReadPermissions(final Fragment fragment, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fragment.onActivityResult(LOGIN_REQUEST, identityToken != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            }
        });
    }

    public boolean onActivityResult(CallbackManager callbackManager, int requestCode, int resultCode) {
        FacebookCallback<LoginResult> callback = callbacks.get(callbackManager);
        if (requestCode != LOGIN_REQUEST || callback == null)
            return false;
        if (resultCode == Activity.RESULT_OK && identityToken != null) {
            AccessToken.setCurrentAccessToken(new AccessToken(identityToken, identityMe));
            callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
        } else {
            callback.onCancel();
        }
        return true;
    }
}

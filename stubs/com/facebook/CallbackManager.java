package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

/**
 * Stand-in for the Facebook SDK's callback manager (Facebook sign-in can't be had here): the fragment hands it the
 * login's activity result, and it answers the callback registered with it in LoginManager.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return LoginManager.getInstance().onActivityResult(this, requestCode, resultCode);
                }
            };
        }
    }
}

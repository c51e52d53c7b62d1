package com.facebook;

/**
 * Stand-in for the Facebook SDK's Graph error (Facebook sign-in can't be had here).
 */
public class FacebookRequestError {
    private final String errorMessage;

    public FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

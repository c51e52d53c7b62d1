package com.facebook;

/**
 * Stand-in for the Facebook SDK's Graph response (Facebook sign-in can't be had here): null error on success.
 */
public class GraphResponse {
    private final FacebookRequestError error;

    public GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}

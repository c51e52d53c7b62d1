package com.facebook;

/**
 * Stand-in for the Facebook SDK's Graph error (Facebook sign-in can't be had here).
 */
public class FacebookRequestError {
}

package com.obsalio.mobile;

import android.webkit.WebView;

/**
 * Lets an app decide on the links clicked in a rich push, see {@link ObsalioPushService#handleRichPushWithId(WebView, String, ObsalioWebViewCallback)}.
 */
public interface ObsalioWebViewCallback {
    boolean shouldOverrideUrlLoading(WebView view, String url);
}

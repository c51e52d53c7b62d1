package com.obsalio.mobile;

import android.webkit.WebView;

/**
 * Lets the app decide on the links opened inside a rich push.
 */
public interface ObsalioWebViewCallback {

	boolean shouldOverrideUrlLoading(WebView view, String url);
}

package com.obsalio.mobile;

import android.webkit.WebView;

/**
 * Holds the WebView that shows the current rich push.
 */
class ObsalioActivity {

	static WebView webView;
}

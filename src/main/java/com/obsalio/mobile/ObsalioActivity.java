package com.obsalio.mobile;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Holds the WebView that currently shows a rich push.
 */
public class ObsalioActivity extends Activity {
    static WebView webView;
}

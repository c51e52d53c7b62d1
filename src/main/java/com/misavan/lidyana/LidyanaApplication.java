package com.misavan.lidyana;

import android.app.Application;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.misavan.lidyana.utility.Constants;
import com.obsalio.mobile.Obsalio;
import com.obsalio.mobile.URLConstants;

/**
 * The app's process. It keeps itself for getmInstance, starts the Obsalio SDK and Adjust and records the
 * screen that each page reports.
 */
public class LidyanaApplication extends Application {

    private static LidyanaApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        // The obsalio.url setting points the SDK at another push service.
        if (System.getProperty("obsalio.url") != null)
            URLConstants.setObsalioSubDomain(System.getProperty("obsalio.url"));
        Obsalio.start(this, getString(R.string.obsalio_api_key));
        Adjust.onCreate(new AdjustConfig(this, Constants.ADJUST_TOKEN, AdjustConfig.ENVIRONMENT_PRODUCTION));
    }

    public static LidyanaApplication getmInstance() {
        return mInstance;
    }

    /**
     * No analytics library is in the app, so the screen view is recorded in the log.
     */
    public void setScreenName(String screenName) {
        Log.i("LidyanaApplication", "Screen: " + screenName);
    }
}

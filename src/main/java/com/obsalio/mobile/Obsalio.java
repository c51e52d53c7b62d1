package com.obsalio.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.obsalio.mobile.util.StringUtils;

/**
 * Entry of the Obsalio SDK. An app starts it once, in Application.onCreate:
 * <pre>Obsalio.start(this, "your api key");</pre>
 */
public class Obsalio {

	private static final String LOG_TAG = "Obsalio Analytics";

	private static Context context;
	private static String apiKey;
	private static Application.ActivityLifecycleCallbacks lifecycleCallbacks;

	/**
	 * Keeps the context and the API key, records the app info, starts the session on the server and
	 * tracks each activity's start and stop from now on.
	 */
	public static void start(Context ctx, String key) {
		context = ctx.getApplicationContext();
		apiKey = key;
		ObsalioProperties.get().fill(context);

		AppInfo appInfo = new AppInfo();
		new AppInfoCreator(context).fillAppInfo(appInfo);
		ObsalioLocalSession.getInstance(context).put("generalSettings", "appInfoStr", appInfo.toString());

		if (lifecycleCallbacks == null) {
			lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
				@Override
				public void onActivityStarted(Activity activity) {
					AppLifeCycleTracker.getInstance().onStart(activity);
				}

				@Override
				public void onActivityStopped(Activity activity) {
					AppLifeCycleTracker.getInstance().onStop(activity);
				}

				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				}

				@Override
				public void onActivityResumed(Activity activity) {
				}

				@Override
				public void onActivityPaused(Activity activity) {
				}

				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				}

				@Override
				public void onActivityDestroyed(Activity activity) {
				}
			};
		}
		Application application = (Application) context;
		application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
		application.registerActivityLifecycleCallbacks(lifecycleCallbacks);

		SessionManager.initSession(new ObsalioCallback<Void>() {
			@Override
			public void onSuccess(Void result) {
				Logging.info(LOG_TAG, "Obsalio started.");
			}

			@Override
			public void onFail(ObsalioException exception) {
				Logging.error(LOG_TAG, "Obsalio session can not be started.", exception);
			}
		});
	}

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context ctx) {
		if (ctx != null) {
			context = ctx.getApplicationContext();
		}
	}

	/**
	 * @return the id made on the first start of this installation and kept in its files
	 */
	public static String getInstallationID() {
		return new AppInfoCreator(context).getIid();
	}

	public static String getUniqueDeviceId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static void getUniqueDeviceId(ObsalioCallback<String> callback) {
		callback.onSuccess(getUniqueDeviceId());
	}

	/**
	 * @return the API key given to start, sent as X-obsalio-api-key
	 */
	public static String getSecurityToken(Context ctx) {
		return apiKey;
	}

	/**
	 * @throws ObsalioRuntimeException when the SDK was started without an API key
	 */
	public static void checkApiKey() {
		if (!StringUtils.isNotBlank(apiKey)) {
			throw new ObsalioRuntimeException("Obsalio API key is missing. Start the SDK with Obsalio.start(context, apiKey).");
		}
	}
}

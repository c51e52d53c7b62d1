package com.obsalio.mobile;

import android.os.Handler;
import android.os.Looper;

/**
 * A job that runs off the main thread; its result or failure is handed to the callback on the main
 * thread. A null callback drops both.
 */
abstract class BackgroundService<T> {

	private final ObsalioCallback<T> callback;

	BackgroundService(ObsalioCallback<T> callback) {
		this.callback = callback;
	}

	public abstract T run() throws ObsalioException;

	static <T> void execute(final BackgroundService<T> service) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				T result = null;
				ObsalioException failure = null;
				try {
					result = service.run();
				} catch (ObsalioException e) {
					failure = e;
				} catch (Exception e) {
					failure = new ObsalioException(e);
				}
				final T finalResult = result;
				final ObsalioException finalFailure = failure;
				if (service.callback != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (finalFailure != null) {
								service.callback.onFail(finalFailure);
							} else {
								service.callback.onSuccess(finalResult);
							}
						}
					});
				}
			}
		}).start();
	}
}

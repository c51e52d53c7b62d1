package com.obsalio.mobile;

/**
 * Receives the result of an SDK call that runs in the background, on the main thread.
 */
public interface ObsalioCallback<T> {

	void onSuccess(T result);

	void onFail(ObsalioException exception);
}

package com.obsalio.mobile;

/**
 * Unchecked exception of the Obsalio SDK, for a missing setup (permission, API key).
 */
public class ObsalioRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ObsalioRuntimeException(String message) {
		super(message);
	}
}

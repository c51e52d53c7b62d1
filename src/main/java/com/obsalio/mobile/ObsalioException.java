package com.obsalio.mobile;

/**
 * Checked exception of the Obsalio SDK. The error code names the kind of failure where it is thrown; the message tells
 * what went wrong.
 */
public class ObsalioException extends Exception {

	private static final long serialVersionUID = 1L;

	public enum ErrorCode {
		EC_ACCOUNT_TYPE_LIMIT,
		EC_HTTP_PROTOCOL_EXCEPTION,
		EC_INVALID_JSON,
		EC_IO_EXCEPTION,
		EC_NULL_EXCEPTION,
		EC_PUSH_DEVICE_NOT_REGISTERED,
		EC_PUSH_ERROR,
		EC_UNSUPPORTED_ENCODING
	}

	public ObsalioException(ErrorCode errorCode, String message) {
		super(message);
	}

	public ObsalioException(String message, Throwable cause) {
		super(message, cause);
	}

	public ObsalioException(Throwable cause) {
		super(cause);
	}
}

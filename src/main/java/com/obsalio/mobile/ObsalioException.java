package com.obsalio.mobile;

/**
 * Checked exception of the Obsalio SDK. Carries an error code telling what went wrong.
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

	private ErrorCode errorCode;

	public ObsalioException(ErrorCode errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public ObsalioException(String message, Throwable cause) {
		super(message, cause);
	}

	public ObsalioException(Throwable cause) {
		super(cause);
	}

	/**
	 * @return the error code, or null when the exception only wraps another one
	 */
	public ErrorCode getErrorCode() {
		return errorCode;
	}
}

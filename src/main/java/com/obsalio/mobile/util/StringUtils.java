package com.obsalio.mobile.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * String helpers of the Obsalio SDK.
 */
public class StringUtils {

	/**
	 * @return false for null, empty or whitespace-only strings
	 */
	public static boolean isNotBlank(String str) {
		return str != null && str.trim().length() > 0;
	}

	/**
	 * Reads the stream to its end as UTF-8 and closes it.
	 */
	public static String convertInputStreamToString(InputStream inputStream) throws IOException {
		try {
			return new String(HttpUtils.toByteArray(inputStream), "UTF-8");
		} finally {
			inputStream.close();
		}
	}
}

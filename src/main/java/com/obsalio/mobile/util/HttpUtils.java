package com.obsalio.mobile.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Simple utility functions for working with streams.
 */
public class HttpUtils {
	
	/**
	 * 1024 << 2 = 4096 bytes.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 1024 << 2;

	/**
	 * Copy the content of <code>url</code> as bytes to a <code>byte</code>
	 * array.
	 * 
	 * @param url
	 * @return the bytes read, or null if more than Integer.MAX_VALUE bytes were read
	 * @throws IOException
	 */
	
	public static byte[] toByteArray(final URL url) throws IOException {
		InputStream inputStream = url.openStream();
		try {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			
			final byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
			// count is a long so totals above Integer.MAX_VALUE can be detected; such reads return
			// null.
			long count = 0L;
			int n = 0;
			while (-1 != (n = inputStream.read(buffer))) {
				out.write(buffer, 0, n);
				count += n;
			}
			out.flush();
			return count > Integer.MAX_VALUE ? null : out.toByteArray();
		} finally {
			inputStream.close();
		}
	}

	/**
	 * Reads the stream to its end and leaves it open.
	 */
	public static byte[] toByteArray(final InputStream inputStream) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
		long count = 0L;
		int n = 0;
		while (-1 != (n = inputStream.read(buffer, 0, buffer.length))) {
			out.write(buffer, 0, n);
			count += n;
		}
		out.flush();
		return count > Integer.MAX_VALUE ? null : out.toByteArray();
	}
}

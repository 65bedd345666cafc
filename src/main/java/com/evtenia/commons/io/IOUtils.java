package com.evtenia.commons.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Quiet closing of streams and other resources.
 */
public final class IOUtils {

	private IOUtils() {
	}

	/**
	 * Closes the resource, ignoring null and any failure.
	 */
	public static void closeQuietly(AutoCloseable closeable) {
		// Null is accepted, so a finally block may pass a resource that was never opened.
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				// ignored on purpose
			}
		}
	}

	/**
	 * Closes the stream, ignoring null and any failure except a content scanning (ICAP) failure,
	 * which is thrown: closing a scanned upload is when the scan result arrives.
	 */
	public static void closeQuietlyExceptICAP(OutputStream stream) throws IOException {
		if (stream != null) {
			try {
				stream.close();
			} catch (IcapUploadException | IcapUnreachableException e) {
				throw e;
			} catch (Exception e) {
				// ignored on purpose
			}
		}
	}
}

package com.evtenia.commons.io;

import java.io.IOException;

/**
 * The content scanning (ICAP) server could not be reached.
 */
public class IcapUnreachableException extends IOException {

	private static final long serialVersionUID = 1L;

	/**
	 * closeQuietlyExceptICAP rethrows this instead of ignoring it.
	 */
	public IcapUnreachableException(String message, Throwable cause) {
		super(message, cause);
	}
}

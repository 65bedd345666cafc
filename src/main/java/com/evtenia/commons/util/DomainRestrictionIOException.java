package com.evtenia.commons.util;

import java.io.IOException;

/**
 * An IOException raised because a domain restriction forbids reaching a file, so that stream code
 * can pass it on while callers can still tell it apart from other I/O failures.
 */
public class DomainRestrictionIOException extends IOException {

	private static final long serialVersionUID = 1L;

	/**
	 * Keeps the cause, so the underlying failure stays in the stack trace.
	 */
	public DomainRestrictionIOException(String message, Throwable cause) {
		super(message, cause);
	}
}

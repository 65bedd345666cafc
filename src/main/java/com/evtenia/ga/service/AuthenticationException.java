/*
 * An exception type for authentication failures, built on ServiceException and offering the usual
 * four constructors.
 */
package com.evtenia.ga.service;

public class AuthenticationException extends ServiceException {

	private static final long serialVersionUID = 8173208008828867874L;

	public AuthenticationException() {
		super();
	}

	public AuthenticationException(String message) {
		super(message);
	}

	public AuthenticationException(String message, Throwable cause) {
		super(message, cause);
	}

	public AuthenticationException(Throwable cause) {
		// This constructor uses the cause's message as its own, so passing a null cause throws
		// NullPointerException.
		super(cause.getMessage(), cause);
	}
}

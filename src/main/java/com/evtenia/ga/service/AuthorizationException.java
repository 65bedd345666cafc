/*
 * An exception type for authorization failures, built on ServiceException and offering the usual
 * four constructors.
 */
package com.evtenia.ga.service;

public class AuthorizationException extends ServiceException {

	private static final long serialVersionUID = 3644301885590345372L;

	public AuthorizationException() {
		super();
	}

	public AuthorizationException(String message) {
		super(message);
	}

	public AuthorizationException(String message, Throwable cause) {
		super(message, cause);
	}

	public AuthorizationException(Throwable cause) {
		// This constructor copies the cause's message, so a null cause fails with
		// NullPointerException.
		super(cause.getMessage(), cause);
	}
}

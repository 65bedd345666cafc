/*
 * Checked exception with no extra fields; each of its three constructors delegates to the matching
 * Exception constructor.
 */
package com.evtenia.ga.core.godrive.exceptions;

public class RevokeShareAccessException extends Exception {

	private static final long serialVersionUID = 7283258533082055655L;

	public RevokeShareAccessException(String message) {
		super(message);
	}

	public RevokeShareAccessException(String message, Throwable cause) {
		super(message, cause);
	}

	public RevokeShareAccessException(Throwable cause) {
		super(cause);
	}

}

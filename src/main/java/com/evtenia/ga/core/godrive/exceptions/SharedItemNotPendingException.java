/*
 * Checked exception with no extra state; its constructors take a message, a message plus cause, or
 * a cause, and forward them unchanged.
 */
package com.evtenia.ga.core.godrive.exceptions;

public class SharedItemNotPendingException extends Exception {

	private static final long serialVersionUID = -3887154711493102908L;

	public SharedItemNotPendingException(String message) {
		super(message);
	}

	public SharedItemNotPendingException(String message, Throwable cause) {
		super(message, cause);
	}

	public SharedItemNotPendingException(Throwable cause) {
		super(cause);
	}

}

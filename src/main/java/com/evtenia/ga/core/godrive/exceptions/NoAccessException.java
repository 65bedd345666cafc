/*
 * Checked exception with no own fields; its constructors accept a message, a message with cause,
 * or a cause alone.
 */
package com.evtenia.ga.core.godrive.exceptions;

public class NoAccessException extends Exception {

	private static final long serialVersionUID = -4844348687458389046L;

	public NoAccessException(String message) {
		super(message);
	}

	public NoAccessException(String message, Throwable cause) {
		super(message, cause);
	}

	public NoAccessException(Throwable cause) {
		super(cause);
	}

}

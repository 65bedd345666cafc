/*
 * Checked exception holding only a message and optional cause, each constructor delegating
 * directly to the matching Exception constructor.
 */
package com.evtenia.ga.core.godrive.exceptions;

public class InvalidItemNameException extends Exception {

	private static final long serialVersionUID = 1971034106973843254L;

	public InvalidItemNameException(String message) {
		super(message);
	}

	public InvalidItemNameException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidItemNameException(Throwable cause) {
		super(cause);
	}
}

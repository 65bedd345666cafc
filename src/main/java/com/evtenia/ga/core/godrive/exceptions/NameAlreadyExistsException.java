/*
 * Checked exception holding only a message or cause; its three constructors pass their arguments
 * straight to Exception.
 */
package com.evtenia.ga.core.godrive.exceptions;

public class NameAlreadyExistsException extends Exception {

	private static final long serialVersionUID = 1971034106973843254L;

	public NameAlreadyExistsException(String message) {
		super(message);
	}

	public NameAlreadyExistsException(String message, Throwable cause) {
		super(message, cause);
	}

	public NameAlreadyExistsException(Throwable cause) {
		super(cause);
	}
}

/*
 * Checked exception with no state beyond a message and optional cause; each constructor forwards
 * directly to Exception.
 */
package com.evtenia.ga.core.godrive.exceptions;

public class MoveShareConflictException extends Exception {

	private static final long serialVersionUID = 1971034106973843254L;

	public MoveShareConflictException(String message) {
		super(message);
	}

	public MoveShareConflictException(String message, Throwable cause) {
		super(message, cause);
	}

	public MoveShareConflictException(Throwable cause) {
		super(cause);
	}

}

/*
 * Checked exception with no own state; message and cause pass straight through its three
 * constructors to Exception.
 */
package com.evtenia.ga.core.godrive.exceptions;

public class SharedItemDeleteException extends Exception {

	private static final long serialVersionUID = 6693994596816181270L;

	public SharedItemDeleteException(String message) {
		super(message);
	}

	public SharedItemDeleteException(String message, Throwable cause) {
		super(message, cause);
	}

	public SharedItemDeleteException(Throwable cause) {
		super(cause);
	}
	
}

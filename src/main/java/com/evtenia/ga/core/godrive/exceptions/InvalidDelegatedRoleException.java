/*
 * Checked exception with no state beyond message and cause; its three constructors forward to
 * Exception, and there is no no-argument form.
 */
package com.evtenia.ga.core.godrive.exceptions;

public class InvalidDelegatedRoleException extends Exception {

	private static final long serialVersionUID = 6693994596816181270L;

	public InvalidDelegatedRoleException(String message) {
		super(message);
	}

	public InvalidDelegatedRoleException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidDelegatedRoleException(Throwable cause) {
		super(cause);
	}
	
}

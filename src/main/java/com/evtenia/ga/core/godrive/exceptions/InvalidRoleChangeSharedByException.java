/*
 * Subclass of the checked InvalidRoleChangeException that adds nothing; callers can catch it on
 * its own, while a catch of the parent still covers it.
 */
package com.evtenia.ga.core.godrive.exceptions;

public class InvalidRoleChangeSharedByException extends InvalidRoleChangeException {

	private static final long serialVersionUID = 6993298532027134614L;

	public InvalidRoleChangeSharedByException(String message) {
		super(message);
	}

	public InvalidRoleChangeSharedByException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidRoleChangeSharedByException(Throwable cause) {
		super(cause);
	}
	
}

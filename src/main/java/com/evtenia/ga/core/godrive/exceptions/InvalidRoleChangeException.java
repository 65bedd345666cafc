/*
 * Checked base exception with no own state; InvalidRoleChangeSharedByException extends it, so
 * catching this type also catches that one.
 */
package com.evtenia.ga.core.godrive.exceptions;

public class InvalidRoleChangeException extends Exception {

	private static final long serialVersionUID = -7664226678046807440L;

	public InvalidRoleChangeException(String message) {
		super(message);
	}

	public InvalidRoleChangeException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidRoleChangeException(Throwable cause) {
		super(cause);
	}
	
}

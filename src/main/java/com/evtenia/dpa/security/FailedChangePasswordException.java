/*
 * A FailedLoginException for a failed password change. Its constructors pass message and cause
 * straight up, so code that catches FailedLoginException also catches it.
 */
package com.evtenia.dpa.security;

public class FailedChangePasswordException extends FailedLoginException {
	private static final long serialVersionUID = -847745046166040055L;

	public FailedChangePasswordException() {
	}

	public FailedChangePasswordException(String msg) {
		super(msg);
	}
	
	public FailedChangePasswordException(String msg, Throwable cause) {
		super(msg,cause);
	}
	
	public FailedChangePasswordException(Throwable cause) {
		super(cause);
	}	
}

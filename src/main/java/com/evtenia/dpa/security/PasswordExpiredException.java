/*
 * Login failure for an account whose password has expired, with four constructors that pass their
 * arguments straight to LoginException.
 */
package com.evtenia.dpa.security;

/**
 * Thrown when a login account's password has expired.
 *
 */

public class PasswordExpiredException extends LoginException {
	private static final long serialVersionUID= -3086075261638656231L;
	
	public PasswordExpiredException() {
		super();
	}
	
	public PasswordExpiredException(String msg) {
		super(msg);
	}
	
	public PasswordExpiredException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
	public PasswordExpiredException(Throwable cause) {
		super(cause);
	}
}

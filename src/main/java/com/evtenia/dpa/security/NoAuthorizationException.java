/*
 * Login failure for a user lacking authorization, carrying a message and an optional cause.
 */
package com.evtenia.dpa.security;

public class NoAuthorizationException extends FailedLoginException {
	private static final long serialVersionUID= 4808456199029838102L;
	
	public NoAuthorizationException(String msg) {
		super(msg);
	}
	
	public NoAuthorizationException(String msg, Throwable cause) {
		super(msg, cause);
	}
}

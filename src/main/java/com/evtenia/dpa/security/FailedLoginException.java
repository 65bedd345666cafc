/*
 * A LoginException that the login methods here throw when credentials are rejected. Its
 * constructors only pass message and cause through to the superclass.
 */
package com.evtenia.dpa.security;

public class FailedLoginException extends LoginException {
	private static final long serialVersionUID = 5805355869779399588L;

	public FailedLoginException() {
	}

	public FailedLoginException(String msg) {
		super(msg);
	}
	
	public FailedLoginException(String msg, Throwable cause) {
		super(msg,cause);
	}
	
	public FailedLoginException(Throwable cause) {
		super(cause);
	}	
}

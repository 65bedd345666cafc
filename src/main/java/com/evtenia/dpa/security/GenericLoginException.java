/*
 * A LoginException subtype whose constructors pass message and cause to the superclass; it adds
 * nothing else.
 */
package com.evtenia.dpa.security;

public class GenericLoginException extends LoginException {
	private static final long serialVersionUID = 4116932536455590388L;

	public GenericLoginException() {
	}

	public GenericLoginException(String msg) {
		super(msg);
	}
	
	public GenericLoginException(String msg, Throwable cause) {
		super(msg,cause);
	}
	
	public GenericLoginException(Throwable cause) {
		super(cause);
	}	
}

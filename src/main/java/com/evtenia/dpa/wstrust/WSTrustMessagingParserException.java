/*
 * Checked exception type whose empty, message-only and message-plus-cause constructors all
 * delegate directly to Exception.
 */
package com.evtenia.dpa.wstrust;

public class WSTrustMessagingParserException extends Exception {


	private static final long serialVersionUID = -2573549528710028020L;

	public WSTrustMessagingParserException() {
		super();
	}

	public WSTrustMessagingParserException(String message) {
		super(message);
	}

	public WSTrustMessagingParserException(String message, Throwable cause) {
		super(message, cause);
	}
}

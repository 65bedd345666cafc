/*
 * Stand-in for the unserved client library of an outside identity platform (package
 * com.helpsystems.hs1): a plain stand-in that never connects and refuses every request.
 */
package com.helpsystems.hs1;

public class MessageException extends Exception {

	private static final long serialVersionUID = 1L;

	public MessageException(String message) {
		super(message);
	}
}

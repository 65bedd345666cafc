/*
 * Checked exception built from a message, optionally with a cause, that adds no state of its own.
 */
package com.evtenia.ga.core;

public class NoEmailAddressException extends Exception {
	
	private static final long serialVersionUID = -4181504053531501930L;
	
	public NoEmailAddressException(String message) {
		super(message);
	}
	
	public NoEmailAddressException(String message, Throwable cause) {
		super(message,cause);
	}
}

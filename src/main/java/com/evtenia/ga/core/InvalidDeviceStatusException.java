/*
 * Checked exception with no-argument, message and message-plus-cause constructors, and no fields
 * of its own.
 */
package com.evtenia.ga.core;

public class InvalidDeviceStatusException extends Exception {
	
	private static final long serialVersionUID = -4181504053531501930L;
	
	public InvalidDeviceStatusException() {}
	
	public InvalidDeviceStatusException(String message) {
		super(message);
	}
	
	public InvalidDeviceStatusException(String message, Throwable cause) {
		super(message,cause);
	}
}

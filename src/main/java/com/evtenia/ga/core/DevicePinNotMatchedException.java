/*
 * Checked exception offering message and message-plus-cause constructors, with no state of its
 * own.
 */
package com.evtenia.ga.core;

public class DevicePinNotMatchedException extends Exception {
	
	private static final long serialVersionUID = -4181504053531501930L;
	
	public DevicePinNotMatchedException(String message) {
		super(message);
	}
	
	public DevicePinNotMatchedException(String message, Throwable cause) {
		super(message,cause);
	}
}

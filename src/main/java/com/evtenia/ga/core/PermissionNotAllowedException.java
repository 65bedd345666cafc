/*
 * Checked exception with just message and message-plus-cause constructors, holding no extra state.
 */
package com.evtenia.ga.core;

public class PermissionNotAllowedException extends Exception {

	private static final long serialVersionUID = -4181504053531501930L;

	public PermissionNotAllowedException(String message) {
		super(message);
	}
	
	public PermissionNotAllowedException(String message, Throwable cause) {
		super(message,cause);
	}
}

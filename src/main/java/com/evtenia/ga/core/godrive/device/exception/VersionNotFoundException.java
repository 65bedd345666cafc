/*
 * A checked exception whose constructors only forward the message and cause to Exception, adding
 * no fields of its own.
 */
package com.evtenia.ga.core.godrive.device.exception;

public class VersionNotFoundException extends Exception {

	private static final long serialVersionUID = 8920217756666591566L;

	public VersionNotFoundException() {
	}

	public VersionNotFoundException(String message) {
		super(message);
	}

	public VersionNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public VersionNotFoundException(Throwable cause) {
		super(cause);
	}
}

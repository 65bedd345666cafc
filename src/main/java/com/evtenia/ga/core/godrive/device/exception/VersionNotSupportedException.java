/*
 * A checked exception; the no-argument constructor leaves message and cause null, and the others
 * forward them to Exception.
 */
package com.evtenia.ga.core.godrive.device.exception;

public class VersionNotSupportedException extends Exception {

	private static final long serialVersionUID = 8920217756666591566L;

	public VersionNotSupportedException() {
	}

	public VersionNotSupportedException(String message) {
		super(message);
	}

	public VersionNotSupportedException(String message, Throwable cause) {
		super(message, cause);
	}

	public VersionNotSupportedException(Throwable cause) {
		super(cause);
	}

}

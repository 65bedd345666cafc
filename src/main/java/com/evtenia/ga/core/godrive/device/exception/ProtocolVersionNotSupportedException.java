/*
 * A checked exception with Exception's four constructor forms; its serialVersionUID is the same
 * number used by the other exception classes here.
 */
package com.evtenia.ga.core.godrive.device.exception;

public class ProtocolVersionNotSupportedException extends Exception {

	private static final long serialVersionUID = 8920217756666591566L;

	public ProtocolVersionNotSupportedException() {
	}

	public ProtocolVersionNotSupportedException(String message) {
		super(message);
	}

	public ProtocolVersionNotSupportedException(String message, Throwable cause) {
		super(message, cause);
	}

	public ProtocolVersionNotSupportedException(Throwable cause) {
		super(cause);
	}

}

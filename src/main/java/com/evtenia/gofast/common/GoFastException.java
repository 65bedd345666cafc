package com.evtenia.gofast.common;

/**
 * A failure of a GoFast operation, with the status code that the peer is told: 1 configuration,
 * -11 general, -21 authentication, -41 not found, -42 permission denied, -43 wrong type, -44 bad
 * name.
 */
public class GoFastException extends Exception {
	private static final long serialVersionUID = 1L;

	private final byte code;

	public GoFastException(byte code, String message) {
		super(message);
		this.code = code;
	}

	public GoFastException(byte code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public byte getCode() {
		return code;
	}
}

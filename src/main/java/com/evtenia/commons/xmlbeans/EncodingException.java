package com.evtenia.commons.xmlbeans;

/**
 * A bean could not be written as XML.
 */
public class EncodingException extends Exception {

	private static final long serialVersionUID = 1L;

	public EncodingException(String message) {
		super(message);
	}

	public EncodingException(String message, Throwable cause) {
		// The encoder passes the writer's or getter's error here as the cause.
		super(message, cause);
	}

	public EncodingException(Throwable cause) {
		super(cause);
	}
}

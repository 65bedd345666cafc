package com.evtenia.commons.xmlbeans;

/**
 * XML could not be read into beans.
 */
public class DecodingException extends Exception {

	private static final long serialVersionUID = 1L;

	public DecodingException(String message) {
		super(message);
	}

	public DecodingException(String message, Throwable cause) {
		// The decoder passes the parser, reflection or number error here as the cause.
		super(message, cause);
	}

	public DecodingException(Throwable cause) {
		super(cause);
	}
}

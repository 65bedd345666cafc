package com.evtenia.ga.core.as4.in;

/**
 * A received SOAP message has no usable eb:Messaging header.
 */
public class AS4MessagingParserException extends Exception {

	/**
	 * A fixed id keeps the serialized form of this exception stable.
	 */
	private static final long serialVersionUID = -4617470318330307716L;

	public AS4MessagingParserException(String message) {
		super(message);
	}

	public AS4MessagingParserException(String message, Throwable cause) {
		super(message, cause);
	}
}

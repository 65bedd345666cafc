package com.evtenia.commons.exception.kms;

/**
 * The password of a key vault or key is wrong.
 */
public class KMSInvalidPasswordException extends KMSException {

	private static final long serialVersionUID = 1L;

	/**
	 * A KMSException, so any catch of KMSException also catches this.
	 */
	public KMSInvalidPasswordException() {
		super();
	}

	public KMSInvalidPasswordException(String message) {
		super(message);
	}
}

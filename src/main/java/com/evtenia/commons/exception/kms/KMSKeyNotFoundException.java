package com.evtenia.commons.exception.kms;

/**
 * No key of that name is in the key vault.
 */
public class KMSKeyNotFoundException extends KMSException {

	private static final long serialVersionUID = 1L;

	public KMSKeyNotFoundException() {
		super();
	}

	/**
	 * A KMSException, so any catch of KMSException also catches this.
	 */
	public KMSKeyNotFoundException(String message) {
		super(message);
	}
}

package com.evtenia.commons.exception.kms;

/**
 * A failure of the key management system (key vaults and the keys in them).
 */
public class KMSException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Protected, so only subclasses may be built with no cause or with a message alone.
	 */
	protected KMSException() {
		super();
	}

	protected KMSException(String message) {
		super(message);
	}

	public KMSException(Throwable cause) {
		super(cause);
	}
}

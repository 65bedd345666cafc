package com.evtenia.commons.crypto;

/**
 * Thrown when a requested algorithm or key type is not supported.
 */
public class AlgorithmNotSupportedException extends CryptoException {

	private static final long serialVersionUID = 1L;

	/**
	 * A CryptoException, so callers that catch that also catch this.
	 */
	public AlgorithmNotSupportedException(String message) {
		super(message);
	}
}

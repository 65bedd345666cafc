package com.evtenia.commons.crypto;

/**
 * A failure to encrypt, decrypt, hash or handle keys.
 */
public class CryptoException extends Exception {

	private static final long serialVersionUID = 1L;

	public CryptoException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying cause, such as a JCE exception, for the log.
	 */
	public CryptoException(String message, Throwable cause) {
		super(message, cause);
	}
}

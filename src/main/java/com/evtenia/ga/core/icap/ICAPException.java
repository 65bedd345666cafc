package com.evtenia.ga.core.icap;

/**
 * The ICAP server cannot be used: a bad URL, no connection, or an answer that is not ICAP or
 * refuses the service.
 */
public class ICAPException extends Exception {

	private static final long serialVersionUID = -1744447413826585040L;

	public ICAPException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying I/O or parsing failure as the cause.
	 */
	public ICAPException(String message, Throwable cause) {
		super(message, cause);
	}
}

package com.evtenia.ga.core.index;

/**
 * Base for failures to obtain a global index reader, so callers can catch both kinds at once.
 */
public abstract class ReaderException extends Exception {

	private static final long serialVersionUID = -3055046513784258894L;

	/**
	 * ReaderException constructor
	 * @param message The reason for the failure
	 */
	public ReaderException(String message) {
		super(message);
	}
}

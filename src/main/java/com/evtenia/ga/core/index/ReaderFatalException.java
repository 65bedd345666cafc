package com.evtenia.ga.core.index;

/**
 * Thrown when no readable index exists and no build is running.
 */
public class ReaderFatalException extends ReaderException {

	private static final long serialVersionUID = -7427638160213484089L;

	/**
	 * ReaderFatalException constructor
	 * @param message The reason for the failure
	 */
	public ReaderFatalException(String message) {
		super(message);
	}
}

package com.evtenia.ga.core.index;

/*
 * This exception is thrown when a global index is currently building, but
 * an IndexReader has not been obtained.
 */
public class ReaderNotReadyException extends ReaderException {

	/**
	 * Thrown by getReader while the writer log is BUILDING; callers can try again later.
	 */
	private static final long serialVersionUID = -4929111322722579607L;

	/**
	 * ReaderNotReadyException constructor
	 * @param message The reason for the failure
	 */
	public ReaderNotReadyException(String message) {
		super(message);
	}
}

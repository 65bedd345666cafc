package com.evtenia.ga.core.index;

/**
 * Checked exception carrying a reason for an index shutdown failure.
 */
public class IndexShutDownException extends Exception {
	
	private static final long serialVersionUID = -4271159023336126906L;

	/**
	 * IndexShutDownException constructor
	 * @param message The reason for the failure
	 */
	public IndexShutDownException(String message) {
		super(message);
	}
}

package com.evtenia.ga.core;

/**
 * Thrown when a partner or one of its values can not be found or read.
 */
public class PartnerException extends Exception {

	/**
	 * Fixed so that serialized instances stay compatible when the class changes.
	 */
	private static final long serialVersionUID = 5120957306612938475L;

	public PartnerException(String message) {
		super(message);
	}

	public PartnerException(String message, Throwable cause) {
		super(message, cause);
	}
}

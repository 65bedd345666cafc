package com.evtenia.license.gen2;

public class LicenseValidationException extends Exception {
	private static final long serialVersionUID = 1L;

	public LicenseValidationException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause, so its stack trace survives the wrapping.
	 */
	public LicenseValidationException(String message, Throwable cause) {
		super(message, cause);
	}
}

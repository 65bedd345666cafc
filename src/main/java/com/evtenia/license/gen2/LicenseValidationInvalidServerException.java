package com.evtenia.license.gen2;

/**
 * Thrown when a license was not activated for the server that validates it.
 */
public class LicenseValidationInvalidServerException extends LicenseValidationException {
	private static final long serialVersionUID = 1L;

	/**
	 * A subtype, so a catch for LicenseValidationException also takes it; catch this one first.
	 */
	public LicenseValidationInvalidServerException(String message) {
		super(message);
	}
}

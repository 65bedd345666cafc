package com.evtenia.license.gen2;

/**
 * Checked, so callers must catch or declare it; it carries only a message, never a cause.
 */
public class LicenseException extends Exception {
	private static final long serialVersionUID = 1L;

	public LicenseException(String message) {
		super(message);
	}
}

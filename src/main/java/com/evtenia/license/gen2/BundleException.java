package com.evtenia.license.gen2;

/**
 * Checked, so callers must handle a bundle that is blank, not Base64, of the wrong document type,
 * or not accepted.
 */
public class BundleException extends Exception {
	private static final long serialVersionUID = 1L;

	public BundleException(String message) {
		super(message);
	}

	public BundleException(String message, Throwable cause) {
		super(message, cause);
	}
}

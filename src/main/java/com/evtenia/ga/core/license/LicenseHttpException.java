package com.evtenia.ga.core.license;

/**
 * Thrown when the license server answers a request with an HTTP error status.
 */
public class LicenseHttpException extends Exception {

	private static final long serialVersionUID = 8815402965139042212L;

	private int statusCode = 0;
	private String statusMessage = null;

	public LicenseHttpException(int statusCode, String statusMessage) {
		// The message joins code and text with a space: 404 and "Not Found" give "404 Not Found".
		// A null text shows as "null".
		super(statusCode + " " + statusMessage);
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}
}

package com.evtenia.ga.core.email;

/**
 * Outcome of an action taken from an email link; successful until an exception is set.
 */
public class EmailActionResponse {

	private Exception exception = null;

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	/**
	 * Success is only the absence of an exception; there is no separate flag.
	 */
	public boolean isSuccessful() {
		return exception == null;
	}
}

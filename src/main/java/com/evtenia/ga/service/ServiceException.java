package com.evtenia.ga.service;

/**
 * Checked exception of the service layer; data and other failures behind a service are wrapped in
 * it, so callers handle one exception type.
 */
public class ServiceException extends Exception {

	/**
	 * This value is fixed so that serialized instances still read back after the class changes.
	 */
	private static final long serialVersionUID = -5318441236402217759L;

	public ServiceException() {
		super();
	}

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public ServiceException(Throwable cause) {
		super(cause);
	}
}

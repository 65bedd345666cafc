package com.evtenia.ga.core;

/**
 * Thrown by the API layer when a business operation fails; wraps the underlying service error.
 */
public class BusinessException extends Exception {

	private static final long serialVersionUID = -3287162390436018452L;

	public BusinessException(String message) {
		super(message);
	}

	/**
	 * The cause's toString becomes the message.
	 */
	public BusinessException(Throwable cause) {
		super(cause);
	}

	public BusinessException(String message, Throwable cause) {
		super(message, cause);
	}
}

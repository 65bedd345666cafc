package com.evtenia.commons.exception.kms;

/**
 * A key's password is needed but neither given nor stored.
 */
public class KMSKeyPasswordRequiredException extends KMSException {

	private static final long serialVersionUID = 1L;

	public KMSKeyPasswordRequiredException() {
		super();
	}

	/**
	 * A KMSException, so any catch of KMSException also catches this.
	 */
	public KMSKeyPasswordRequiredException(String message) {
		super(message);
	}
}

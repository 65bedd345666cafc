package com.evtenia.ga.core.as4;

/**
 * An AS4 message cannot be processed; the error code is what the eb:Error sent back carries.
 */
public class AS4Exception extends Exception {

	private static final long serialVersionUID = -2468017640398152186L;

	/**
	 * Fixed at construction. This is what the eb:Error sent back reports for the failure.
	 */
	private final AS4ErrorCode errorCode;

	public AS4Exception(AS4ErrorCode errorCode) {
		super();
		this.errorCode = errorCode;
	}

	public AS4Exception(AS4ErrorCode errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public AS4Exception(AS4ErrorCode errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public AS4ErrorCode getErrorCode() {
		return errorCode;
	}
}

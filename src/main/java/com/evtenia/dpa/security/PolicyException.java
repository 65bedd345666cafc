/*
 * Exception for password policy failures that carries a PolicyErrorCode classifying the failure,
 * which getErrorCode returns so callers can branch on it instead of on the message text.
 */
package com.evtenia.dpa.security;

public class PolicyException extends Exception {
	private static final long serialVersionUID= 2070111318152020324L;
	
	public enum PolicyErrorCode {
		GENERAL, EMPTY, MIN_LENGTH, MIN_UPPER, MIN_LOWER, MIN_DIGITS, MIN_SPEC_CHARS, INV_SPEC_CHAR, MIN_AGE, MAX_AGE, NO_REUSE, MAX_LENGTH
	}
	
	/**
	 * Every constructor assigns this field, and those without a code set GENERAL, so it is null
	 * only when a caller passes null.
	 */
	private PolicyErrorCode policyErrorCode= null;
	
	public PolicyException() {
		super();
		policyErrorCode= PolicyErrorCode.GENERAL;
	}
	
	public PolicyException(String msg) {
		super(msg);
		policyErrorCode= PolicyErrorCode.GENERAL;
	}
	
	public PolicyException(Throwable cause) {
		super(cause);
		policyErrorCode= PolicyErrorCode.GENERAL;
	}
	
	public PolicyException(String msg, Throwable cause) {
		super(msg, cause);
		policyErrorCode= PolicyErrorCode.GENERAL;
	}

	/**
	 * Constructors that take a code store it unchanged, with no check for null.
	 */
	public PolicyException(PolicyErrorCode policyErrorCode) {
		super();
		this.policyErrorCode= policyErrorCode;
	}
	
	public PolicyException(PolicyErrorCode policyErrorCode, String msg) {
		super(msg);
		this.policyErrorCode= policyErrorCode;
	}
	
	public PolicyException(PolicyErrorCode policyErrorCode, Throwable cause) {
		super(cause);
		this.policyErrorCode= policyErrorCode;
	}
	
	public PolicyException(PolicyErrorCode policyErrorCode, String msg, Throwable cause) {
		super(msg, cause);
		this.policyErrorCode= policyErrorCode;
	}

	/**
	 * @return the policyErrorCode
	 */
	public PolicyErrorCode getErrorCode() {
		return policyErrorCode;
	}
}

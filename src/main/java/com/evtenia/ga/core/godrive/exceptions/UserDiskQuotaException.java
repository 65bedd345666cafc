/*
 * Checked exception carrying only a message and optional cause, each constructor delegating
 * straight to Exception.
 */
package com.evtenia.ga.core.godrive.exceptions;

public class UserDiskQuotaException extends Exception {

	private static final long serialVersionUID = 7532016242306964273L;

	public UserDiskQuotaException(String message) {
		super(message);
	}

	public UserDiskQuotaException(String message, Throwable cause) {
		super(message, cause);
	}

	public UserDiskQuotaException(Throwable cause) {
		super(cause);
	}
	
}

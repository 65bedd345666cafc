/*
 * Checked base exception with no own state; ItemPermissionDeniedException extends it, so catching
 * this type covers that subtype too.
 */
package com.evtenia.ga.core.godrive.exceptions;

public class PermissionDeniedException extends Exception {

	private static final long serialVersionUID = 6693994596816181270L;

	public PermissionDeniedException(String message) {
		super(message);
	}

	public PermissionDeniedException(String message, Throwable cause) {
		super(message, cause);
	}

	public PermissionDeniedException(Throwable cause) {
		super(cause);
	}

}

/*
 * Narrower form of the checked PermissionDeniedException adding no state; handlers catching
 * PermissionDeniedException also receive it, and constructors delegate unchanged.
 */
package com.evtenia.ga.core.godrive.exceptions;

public class ItemPermissionDeniedException extends PermissionDeniedException {

	private static final long serialVersionUID = 2475087674029257579L;
	
	public ItemPermissionDeniedException(String message) {
		super(message);
	}

	public ItemPermissionDeniedException(String message, Throwable cause) {
		super(message, cause);
	}

	public ItemPermissionDeniedException(Throwable cause) {
		super(cause);
	}
	
}

/*
 * Checked exception carrying only a message and optional cause; there is no no-argument
 * constructor, so callers must supply at least one.
 */
package com.evtenia.ga.core.godrive.exceptions;

public class SharedItemContainsSharedChildrenException extends Exception {

	private static final long serialVersionUID = 1971034106973843254L;

	public SharedItemContainsSharedChildrenException(String message) {
		super(message);
	}

	public SharedItemContainsSharedChildrenException(String message, Throwable cause) {
		super(message, cause);
	}

	public SharedItemContainsSharedChildrenException(Throwable cause) {
		super(cause);
	}
	
}

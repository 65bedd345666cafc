/*
 * Checked exception with no own state; its three constructors take a message, a message and cause,
 * or a cause.
 */
package com.evtenia.ga.core.godrive.exceptions;

public class ItemLockedException extends Exception {

	private static final long serialVersionUID = -4258174861454197322L;

	public ItemLockedException(String message) {
		super(message);
	}

	public ItemLockedException(String message, Throwable cause) {
		super(message, cause);
	}

	public ItemLockedException(Throwable cause) {
		super(cause);
	}

}

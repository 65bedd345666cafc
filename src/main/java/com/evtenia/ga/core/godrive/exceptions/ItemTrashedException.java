/*
 * Checked exception with no own state; DestinationFolderTrashedException extends it, so catching
 * this type covers that subtype too.
 */
package com.evtenia.ga.core.godrive.exceptions;

public class ItemTrashedException extends Exception {

	private static final long serialVersionUID = 1971034106973843254L;

	public ItemTrashedException(String message) {
		super(message);
	}

	public ItemTrashedException(String message, Throwable cause) {
		super(message, cause);
	}

	public ItemTrashedException(Throwable cause) {
		super(cause);
	}
}

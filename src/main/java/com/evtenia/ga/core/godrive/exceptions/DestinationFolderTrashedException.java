/*
 * Narrower ItemTrashedException with no extra state; a catch of ItemTrashedException also catches
 * it, and all three constructors simply delegate upward.
 */
package com.evtenia.ga.core.godrive.exceptions;

public class DestinationFolderTrashedException extends ItemTrashedException {
	
	private static final long serialVersionUID = 4679084978197746964L;

	public DestinationFolderTrashedException(String message) {
		super(message);
	}

	public DestinationFolderTrashedException(String message, Throwable cause) {
		super(message, cause);
	}

	public DestinationFolderTrashedException(Throwable cause) {
		super(cause);
	}
}

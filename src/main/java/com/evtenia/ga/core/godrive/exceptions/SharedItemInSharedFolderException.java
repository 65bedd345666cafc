/*
 * Checked exception holding nothing beyond message and cause; methods that throw it must declare
 * it, since it extends Exception rather than RuntimeException.
 */
package com.evtenia.ga.core.godrive.exceptions;

public class SharedItemInSharedFolderException extends Exception {

	private static final long serialVersionUID = 1971034106973843254L;

	public SharedItemInSharedFolderException(String message) {
		super(message);
	}

	public SharedItemInSharedFolderException(String message, Throwable cause) {
		super(message, cause);
	}

	public SharedItemInSharedFolderException(Throwable cause) {
		super(cause);
	}

}

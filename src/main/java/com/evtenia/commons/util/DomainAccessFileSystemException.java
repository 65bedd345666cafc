package com.evtenia.commons.util;

import com.evtenia.commons.file.FileSystemException;

/**
 * Thrown when a path lies outside the folders that the user's domains may reach.
 */
public class DomainAccessFileSystemException extends FileSystemException {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries a message only, with no cause.
	 */
	public DomainAccessFileSystemException(String message) {
		super(message);
	}
}

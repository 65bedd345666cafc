package com.evtenia.commons.file;

/**
 * A failure of a file system operation on a {@link BaseFile}.
 */
public class FileSystemException extends Exception {

	private static final long serialVersionUID = 1L;

	public FileSystemException(String message) {
		super(message);
	}

	/**
	 * Used to wrap an IOException, keeping its message and the cause.
	 */
	public FileSystemException(String message, Throwable cause) {
		super(message, cause);
	}

	public FileSystemException(Throwable cause) {
		super(cause);
	}
}

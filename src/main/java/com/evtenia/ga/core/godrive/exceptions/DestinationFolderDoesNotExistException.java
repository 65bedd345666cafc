/*
 * Subclass of NoDataFoundException that adds no state; its constructors pass message and cause
 * through unchanged, so any handler catching NoDataFoundException also receives this type.
 */
package com.evtenia.ga.core.godrive.exceptions;

import com.evtenia.commons.util.NoDataFoundException;

public class DestinationFolderDoesNotExistException extends NoDataFoundException {
		
	private static final long serialVersionUID = 4554971085730942464L;

	public DestinationFolderDoesNotExistException(String message) {
		super(message);
	}

	public DestinationFolderDoesNotExistException(String message, Throwable cause) {
		super(message, cause);
	}

	public DestinationFolderDoesNotExistException(Throwable cause) {
		super(cause);
	}
}

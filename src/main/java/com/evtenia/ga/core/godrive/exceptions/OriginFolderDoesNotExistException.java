/*
 * Subclass of NoDataFoundException adding no state; constructors forward message and cause
 * unchanged, so a handler for NoDataFoundException catches this type as well.
 */
package com.evtenia.ga.core.godrive.exceptions;

import com.evtenia.commons.util.NoDataFoundException;

public class OriginFolderDoesNotExistException extends NoDataFoundException {
		
	private static final long serialVersionUID = -4174357242840952346L;

	public OriginFolderDoesNotExistException(String message) {
		super(message);
	}

	public OriginFolderDoesNotExistException(String message, Throwable cause) {
		super(message, cause);
	}

	public OriginFolderDoesNotExistException(Throwable cause) {
		super(cause);
	}
}

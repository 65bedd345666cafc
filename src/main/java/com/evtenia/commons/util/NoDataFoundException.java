package com.evtenia.commons.util;

import com.evtenia.dpa.dao.DAOException;

/**
 * Thrown by a lookup that finds no row or object for the given key. A DAOException, so callers
 * that only handle DAO failures still see it, while callers that care can catch it first.
 */
public class NoDataFoundException extends DAOException {

	private static final long serialVersionUID = 1L;

	/**
	 * Catch this before DAOException; in the other order the catch cannot be reached and does not
	 * compile.
	 */
	public NoDataFoundException() {
		super();
	}

	public NoDataFoundException(String message) {
		super(message);
	}

	public NoDataFoundException(Throwable cause) {
		super(cause);
	}

	public NoDataFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}

package com.evtenia.commons.util;

import com.evtenia.dpa.dao.DAOException;

/**
 * Thrown when a change would break the integrity of the stored data, such as a duplicate name or
 * a row still referenced elsewhere.
 */
public class DataIntegrityException extends DAOException {

	private static final long serialVersionUID = 1L;

	/**
	 * A DAOException, so code that catches DAO failures also catches integrity violations unless
	 * it catches this one first.
	 */
	public DataIntegrityException() {
		super();
	}

	public DataIntegrityException(String message) {
		super(message);
	}

	public DataIntegrityException(String message, Throwable cause) {
		super(message, cause);
	}

	public DataIntegrityException(Throwable cause) {
		super(cause);
	}
}

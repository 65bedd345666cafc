package com.evtenia.dpa.j2ee.forms.webusers;

/**
 * This exception class encapsulates an exception
 */
public class ImportWebUserException extends Exception {

	/**
	 * Constant serialVersionUID value
	 */
	private static final long serialVersionUID = -8719654123789308949L;

	/**
	 * Constructor for ImportWebUserException
	 */
	public ImportWebUserException() {
		super();
	}

	/**
	 * Constructor for ImportWebUserException
	 * @param s String
	 */
	public ImportWebUserException(String s) {
		super(s);
	}

	/**
	 * Constructor for ImportWebUserException
	 * @param s String
	 * @param throwable Throwable
	 */
	public ImportWebUserException(String s, Throwable throwable) {
		super(s, throwable);
	}

	/**
	 * Constructor for ImportWebUserException
	 * @param throwable Throwable
	 */
	public ImportWebUserException(Throwable throwable) {
		// Reuses the cause's message so the wrapper shows the underlying error text.
		super(throwable.getMessage(), throwable);
	}	
}

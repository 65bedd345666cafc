/*
 * Checked exception raised by the report code, with the usual constructors for a message, a cause,
 * both, or neither.
 */
package com.evtenia.ga.report;

public class ReportException extends Exception {

	private static final long serialVersionUID = -8117871368629790395L;

	public ReportException() {
		super();
	}

	public ReportException(String message) {
		super(message);
	}

	public ReportException(String message, Throwable cause) {
		super(message, cause);
	}

	public ReportException(Throwable cause) {
		super(cause);
	}	

}

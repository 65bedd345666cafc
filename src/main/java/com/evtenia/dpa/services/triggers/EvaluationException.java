/*
 * Checked exception that Trigger.evaluate declares for failures while testing an event. Each
 * constructor passes its message and cause straight to Exception.
 */
package com.evtenia.dpa.services.triggers;

public class EvaluationException extends Exception {
	private static final long serialVersionUID = 7253394675408963834L;

	public EvaluationException() {
		super();
	}

	public EvaluationException(String s, Throwable t) {
		super(s, t);
	}

	public EvaluationException(String s) {
		super(s);
	}

	public EvaluationException(Throwable t) {
		super(t);
	}
}

package com.evtenia.commons.expressions;

/**
 * An expression could not be read, checked or evaluated.
 */
public class ExpressionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ExpressionException(String message) {
		super(message);
	}

	public ExpressionException(String message, Throwable cause) {
		super(message, cause);
	}
}

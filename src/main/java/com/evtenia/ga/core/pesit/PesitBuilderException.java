/*
 * Checked exception for builder failures, with constructors for no detail, a message, or a message
 * plus its cause.
 */
package com.evtenia.ga.core.pesit;

public class PesitBuilderException extends Exception {

	private static final long serialVersionUID = -6183476983197558734L;

	public PesitBuilderException() {
		super();
	}
	
	public PesitBuilderException(String message) {
		super(message);
	}
	
	public PesitBuilderException(String message, Throwable origException) {
		super(message, origException);
	}

}

/*
 * Checked exception for marketplace failures, with constructors taking no message, a message, a
 * message with a cause, or a cause whose message it reuses.
 */
package com.evtenia.ga.core.addon;

/**
 * Custom Exception to pass along any marketplace issues
 *
 *
 *
 */
public class MarketplaceException extends Exception {

	private static final long serialVersionUID = 293030796231556774L;

	public MarketplaceException() {
		super();
	}


	public MarketplaceException(String msg) {
		super(msg);
	}

	public MarketplaceException(String msg, Throwable serverMessage) {
		super(msg,serverMessage);
	}


	/**
	 * Reads the cause's message, so a null cause throws NullPointerException.
	 */
	public MarketplaceException(Throwable serverMessage) {
		super(serverMessage.getMessage(),serverMessage);
	}

}

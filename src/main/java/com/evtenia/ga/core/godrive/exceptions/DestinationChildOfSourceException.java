/*
 * Checked exception carrying only a message; it has no constructor that takes a cause.
 */
package com.evtenia.ga.core.godrive.exceptions;

public class DestinationChildOfSourceException extends Exception {

	private static final long serialVersionUID = -1308831301688558963L;

	public DestinationChildOfSourceException(String message) {
		super(message);
	}
	
}

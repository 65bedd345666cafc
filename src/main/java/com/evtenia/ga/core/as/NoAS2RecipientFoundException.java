package com.evtenia.ga.core.as;

/**
 * Thrown when no AS2 recipient is configured for the AS2-To identifier of a message.
 */
public class NoAS2RecipientFoundException extends Exception {

	private static final long serialVersionUID = -2284316094577110263L;

	/**
	 * Checked, so every caller resolving a recipient must handle the case where none is
	 * configured.
	 */
	public NoAS2RecipientFoundException(String message) {
		super(message);
	}
}

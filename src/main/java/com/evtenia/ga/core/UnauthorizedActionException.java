/*
 * BusinessException subtype whose only constructor fixes the message to "Unauthorized Action".
 */
package com.evtenia.ga.core;

public class UnauthorizedActionException extends BusinessException {

	private static final long serialVersionUID = -6940085900259437246L;
	
	public UnauthorizedActionException() {
		super("Unauthorized Action");
	}
}

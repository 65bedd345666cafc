/*
 * Checked exception that CommandCenterUtilities throws when a domain or key vault check fails; the
 * servlet answers it with 514 during action validation.
 */
package com.evtenia.dpa.commandcenter;

public class CommandValidationException extends Exception {

	private static final long serialVersionUID = -8130709544459396248L;

	public CommandValidationException( String message ) {
		super( message );
	}

	public CommandValidationException( Throwable cause ) {
		super( cause );
	}

	public CommandValidationException( String message, Throwable cause ) {
		super( message, cause );
	}

}

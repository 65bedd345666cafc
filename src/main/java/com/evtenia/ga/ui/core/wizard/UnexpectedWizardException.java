package com.evtenia.ga.ui.core.wizard;

/**
 * <p>
 * <b>Used for: </b>
 * Represents an unexpected application level exception thrown by the Wizard Manager 
 * </p>
 *
 * @see	com.evtenia.ga.ui.core.wizard.WizardException
 */
public class UnexpectedWizardException extends WizardException {	
	
	private static final long serialVersionUID = -4388390490179287653L;

	/**
	 * @param message
	 */
	public UnexpectedWizardException(String message) {
		super(message);
	}
	
	/**
	 * @param message
	 * @param cause
	 */
	public UnexpectedWizardException(String message, Throwable cause) {
		super(message, cause);
	}
}

package com.evtenia.ga.ui.core.wizard;

/**
 * <p>
 * <b>Used for: </b>
 * Represents a wizard exception thrown by the Wizard Manager
 * </p>
 *
 * @see	com.evtenia.ga.ui.core.wizard.UnexpectedWizardException
 */
public class WizardException extends Exception {	
	private static final long serialVersionUID = 7890098774735248581L;

	/**
	 * @param message
	 */
	public WizardException(String message) {
		super(message);
	}
	
	/**
	 * @param message
	 * @param cause
	 */
	public WizardException(String message, Throwable cause) {
		super(message, cause);
	}
}

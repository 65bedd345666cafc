package com.evtenia.ga.ui.core.wizard;

/**
 * <p>
 * <b>Used for: </b>
 * Base class for all the steps in a wizard
 * </p>
 *
 * @see	com.evtenia.ga.ui.core.wizard.WizardManager
 */
public interface WizardStep {

	public void init();
	
	public void validate() throws WizardException;
	
	public void process() throws WizardException;
	
	public void reset();
	
	/**
	 * @return navigation rule - assumes this is usually synonymous with the JSF view id 
	 */
	public String getNavigationRule(); 
	
	/**
	 * @return navigation rule to be used on the last step of the wizard, usually the JSP for viewing results
	 */
	public String getLastStepNavigationRule();
	
}

/*
 * Drives a multi-step wizard over a list of steps. init selects and initializes the first step.
 * stepNext validates and processes the current step before moving forward, and stepPrevious moves
 * back and resets the earlier step. Each move returns a navigation rule, or null to stay on the
 * page, with any error message queued through UIUtilities. Subclasses must call init before the
 * other methods and supply the heading pattern.
 */
package com.evtenia.ga.ui.core.wizard;

import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * <b>Used for: </b>
 * Base class for all wizards
 * </p>
 *
 * @see	com.evtenia.ga.ui.core.wizard.WizardStep
 */
public abstract class WizardManager {

	private static final Logger LOGGER = LoggerFactory.getLogger(WizardManager.class);
	
	private List<WizardStep> steps = null;
	/**
	 * Zero-based position in steps; it stays between 0 and numSteps - 1.
	 */
	private int currentStepIndex = 0;
	/**
	 * Cached list size that stepNext compares against; refresh it with updateNumSteps after
	 * changing the list.
	 */
	protected int numSteps = 0;
	private WizardStep currentStep = null;
	
	protected void init(List<WizardStep> steps) {
		this.steps = steps;
		updateNumSteps();
		currentStepIndex = 0; 
		
		// The list must be non-empty, since get(0) on an empty list throws
		// IndexOutOfBoundsException.
		currentStep = steps.get(currentStepIndex);
		currentStep.init();
	}

	
	/*
	 * <p/>
	 * if steps are modified dynamically, then this method should be called.
	 *
	 */
	
	public void updateNumSteps() {
		numSteps = steps.size();
	}
	

	public WizardStep getCurrentStep() {
		return currentStep;
	}


	public List<WizardStep> getSteps() {
		return steps;
	}
	
	public int getCurrentStepIndex() {
		return currentStepIndex;
	}
	

	public String stepNext() throws WizardException {
		
		try {

			// process runs only if validate returns normally; on any WizardException the index and
			// current step stay unchanged.
			currentStep.validate();
			currentStep.process();
			
		} catch (UnexpectedWizardException ex) {
			
			// UnexpectedWizardException extends WizardException, so it has to be caught first. It
			// is logged with its stack trace and its message is put into the localized
			// "error.unexpected" template, while an ordinary WizardException shows its message as
			// is.
			LOGGER.error(ex.getMessage(), ex);
        	
        	String error = MessageFormat.format(
        			CommonAdminMessages.getUIString("error.unexpected", AdminClientUIUtilities.getCurrentLanguage()), 
        			ex.getMessage());
        	
        	UIUtilities.addError(error);
        	
        	return null;
        	
		} catch (WizardException ex) {
			
			UIUtilities.addError(ex.getMessage());
			return null;
		} 
		
		String navRule = null;
		// With 3 steps, at index 2 the test 2 + 1 == 3 holds, so the index stays put and the
		// last-step rule is returned; calling again processes the last step again.
		if((currentStepIndex + 1) == numSteps){
			
			navRule = currentStep.getLastStepNavigationRule();
			
		} else {
			
			currentStepIndex ++;
			currentStep = steps.get(currentStepIndex);
			// A step reached by moving forward gets init, and a step reached by moving back gets
			// reset.
			currentStep.init();
			
			navRule = currentStep.getNavigationRule();
		}
		
		return navRule;
	}
	
	public boolean isFirstStep(){
		
		return currentStepIndex == 0;
		
	}

	public String stepPrevious(){
		
		// On the first step nothing changes and null is returned.
		if(currentStepIndex == 0){
			
			return null;
			
		} 
		
		currentStepIndex --;
		currentStep = steps.get(currentStepIndex);
		currentStep.reset();
		
		return currentStep.getNavigationRule();
	}
		
	
	public String getHeading(){
		
		// The heading number is one-based: index 0 fills the pattern's {0} with 1.
		return MessageFormat.format(getHeadingPattern(), new Object[] {
				Integer.valueOf(currentStepIndex+1)});
		
	}
	
	protected abstract String getHeadingPattern();
	
}

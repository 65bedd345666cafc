package com.evtenia.ga.ui.admin.monitors;

import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.scheduler.AbstractTrigger;
import com.evtenia.ga.ui.admin.projects.scheduler.AbstractTriggerForm;

/**
 * Common validate method for monitor trigger forms based on AbstractTriggerForm.
 */
public abstract class AbstractMonitorTriggerForm extends AbstractTriggerForm {
	private static final long serialVersionUID = 3860530397693791059L;

	public AbstractMonitorTriggerForm() {
	}

	/**
	 * Wraps an existing trigger for editing instead of creating a new one.
	 */
	public AbstractMonitorTriggerForm(AbstractTrigger baseTrigger) {
		super(baseTrigger);
	}

	/**
	 * All subclasses of AbstractMonitorTriggerForm should implement a validate and throw a ValidationException
	 * if anything is invalid.
	 * 
	 * @throws ValidationException
	 */
	public abstract void validate() throws ValidationException;
}

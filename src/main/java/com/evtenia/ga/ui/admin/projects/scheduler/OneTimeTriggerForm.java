/*
 * Form for a trigger that fires once. It only supplies a new OneTimeTrigger to the base class,
 * which handles the start date, fire time, end date and holiday rule.
 */
package com.evtenia.ga.ui.admin.projects.scheduler;

import com.evtenia.dpa.scheduler.AbstractTrigger;
import com.evtenia.dpa.scheduler.OneTimeTrigger;

import java.io.Serializable;

public class OneTimeTriggerForm extends AbstractTriggerForm implements Serializable {

	private static final long serialVersionUID = -7385483509571914077L;

	public OneTimeTriggerForm() {
		super();
	}

	/**
	 * @param trigger
	 */
	public OneTimeTriggerForm(AbstractTrigger trigger) {
		super(trigger);
	}

	@Override
	public AbstractTrigger createTrigger() {
		return new OneTimeTrigger();
	}

}

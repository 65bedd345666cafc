/*
 * Trigger form for startup triggers that adds no fields of its own; createTrigger returns a new
 * StartupTrigger, and the second constructor passes an existing trigger to AbstractTriggerForm.
 */
package com.evtenia.ga.ui.admin.projects.scheduler;

import com.evtenia.dpa.scheduler.AbstractTrigger;
import com.evtenia.dpa.scheduler.StartupTrigger;

import java.io.Serializable;

public class StartupTriggerForm extends AbstractTriggerForm implements Serializable {

	private static final long serialVersionUID = 6304970240815285881L;

	public StartupTriggerForm() {
	}

	public StartupTriggerForm(AbstractTrigger trigger) {
		super(trigger);
	}
	
	public AbstractTrigger createTrigger() {
		return new StartupTrigger();
	}
}

/*
 * Backs the form for a fixed-rate trigger and keeps a typed reference to the trigger that the base
 * class created or received. Start date, fire time and end date go through the inherited local
 * copies and reach the trigger only when setDates is called. Frequency and its unit, by contrast,
 * are read from and written to the trigger directly, so a change to them takes effect at once.
 */
package com.evtenia.ga.ui.admin.projects.scheduler;

import com.evtenia.dpa.scheduler.AbstractTrigger;
import com.evtenia.dpa.scheduler.FixedRateTrigger;
import com.evtenia.dpa.scheduler.TimeUnit;

import java.io.Serializable;

public class FixedrateTriggerForm extends AbstractTriggerForm implements Serializable {

	private static final long serialVersionUID = 2285474314958822901L;

	private FixedRateTrigger fixedRateTrigger = null;

	public FixedrateTriggerForm() {
		super();
		fixedRateTrigger = (FixedRateTrigger) this.trigger;
	}

	/**
	 * @param trigger
	 */
	public FixedrateTriggerForm(AbstractTrigger trigger) {
		super(trigger);
		// A trigger that is not a FixedRateTrigger fails this cast with a ClassCastException.
		fixedRateTrigger = (FixedRateTrigger) this.trigger;
	}

	/**
	 * @param time
	 */
	public FixedrateTriggerForm(TimeUnit time) {
		super();
		fixedRateTrigger = (FixedRateTrigger) this.trigger;
		fixedRateTrigger.setFrequencyUnit(time);
	}

	@Override
	public AbstractTrigger createTrigger() {
		return new FixedRateTrigger();
	}

	/**
	 * @return the frequency
	 */
	public int getFrequency() {
		return fixedRateTrigger.getFrequency();
	}

	/**
	 * @param frequency the frequency to set
	 */
	public void setFrequency(int frequency) {
		fixedRateTrigger.setFrequency(frequency);
	}

	public TimeUnit getFrequencyUnit() {
		return fixedRateTrigger.getFrequencyUnit();
	}

	/**
	 * @param frequencyUnit
	 */
	public void setFrequencyUnit(TimeUnit frequencyUnit) {
		fixedRateTrigger.setFrequencyUnit(frequencyUnit);
	}
}

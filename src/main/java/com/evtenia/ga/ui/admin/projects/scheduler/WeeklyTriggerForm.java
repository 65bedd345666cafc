/*
 * Edits a weekly trigger, passing the frequency straight through and converting its fire days
 * between the trigger's int array and the strings the page submits.
 */
package com.evtenia.ga.ui.admin.projects.scheduler;

import com.evtenia.dpa.scheduler.AbstractTrigger;
import com.evtenia.dpa.scheduler.WeeklyTrigger;

import java.io.Serializable;

public class WeeklyTriggerForm extends AbstractTriggerForm implements Serializable {

	private static final long serialVersionUID = 2827694199687968599L;
	
	private WeeklyTrigger weeklyTrigger = null;
	
	/**
	 * Casts the trigger field inherited from AbstractTriggerForm, so that field must hold a
	 * WeeklyTrigger or null when this runs.
	 */
	public WeeklyTriggerForm() {
		 weeklyTrigger = (WeeklyTrigger) this.trigger;
	}
	
	public WeeklyTriggerForm(AbstractTrigger trigger) {
		super(trigger);
		weeklyTrigger = (WeeklyTrigger) trigger;
	}

	public AbstractTrigger createTrigger() {
		return new WeeklyTrigger();
	}

	public int getFrequency() {
		return weeklyTrigger.getFrequency();
	}

	public void setFrequency (int frequency) {
		weeklyTrigger.setFrequency(frequency);
	}
	
	/**
	 * Converts each stored day number to its string, for example {2, 4} becomes {"2", "4"}.
	 */
	public String[] getDaysToFire() {

		int[] daysToFireInt = weeklyTrigger.getDaysToFire();
		String[] daysToFireStr = new String[daysToFireInt.length];

		for(int i = 0; i < daysToFireInt.length; i++)
			daysToFireStr[i] = String.valueOf(daysToFireInt[i]);

		return daysToFireStr;
	}
	
	/**
	 * A null array leaves the days unchanged. A non-numeric entry throws NumberFormatException
	 * before anything is stored.
	 */
	public void setDaysToFire(String[] daysToFireStr) {
		
		if (daysToFireStr == null) {
			return;
		}

		int[] daysToFireInt = new int[daysToFireStr.length];

		for (int i = 0; i < daysToFireStr.length; i++) {
			daysToFireInt[i] = Integer.parseInt(daysToFireStr[i]);
		}

		weeklyTrigger.setDaysToFire(daysToFireInt);
	}
}

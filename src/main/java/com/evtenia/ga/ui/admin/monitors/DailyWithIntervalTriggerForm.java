/*
 * Adapts a DailyWithIntervalTrigger for the monitor trigger editor. Each getter and setter reads
 * or writes the wrapped trigger directly. Times are converted between Calendar on the trigger and
 * Date for the UI, day numbers between int and String, and the frequency type between TimeUnit and
 * its code. validate delegates to TriggerValidationWorker.
 */
package com.evtenia.ga.ui.admin.monitors;

import com.evtenia.commons.LocalizationUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.scheduler.AbstractTrigger;
import com.evtenia.dpa.scheduler.DailyWithIntervalTrigger;
import com.evtenia.dpa.scheduler.TimeUnit;
import com.evtenia.dpa.scheduler.TriggerValidationWorker;

import java.io.Serializable;
import java.util.Date;

/**
 * Form component for a Daily Interval Trigger.
 */
public class DailyWithIntervalTriggerForm extends AbstractMonitorTriggerForm implements Serializable {
	private static final long serialVersionUID = 230270449492324270L;

	/**
	 * Typed view of the same trigger object the base class holds.
	 */
	private DailyWithIntervalTrigger dailyWithIntervalTrigger = null;

	public DailyWithIntervalTriggerForm() {
		super();
		// The cast throws ClassCastException if the inherited trigger is not a
		// DailyWithIntervalTrigger.
		this.dailyWithIntervalTrigger = (DailyWithIntervalTrigger) this.trigger;
	}

	public DailyWithIntervalTriggerForm(AbstractTrigger baseTrigger) {
		super(baseTrigger);
		// The caller must pass a DailyWithIntervalTrigger, or this cast throws.
		this.dailyWithIntervalTrigger = (DailyWithIntervalTrigger) baseTrigger;
	}

	@Override
	public AbstractTrigger createTrigger() {
		return new DailyWithIntervalTrigger();
	}

	public int getFrequency() {
		return this.dailyWithIntervalTrigger.getFrequency();
	}

	public void setFrequency(int frequency) {
		this.dailyWithIntervalTrigger.setFrequency(frequency);
	}

	public String getFrequencyType() {
		// The UI works with the code string; setFrequencyType turns it back into a TimeUnit with
		// TimeUnit.parse.
		return this.dailyWithIntervalTrigger.getFrequencyType().getCode();
	}

	public void setFrequencyType(String code) {
		this.dailyWithIntervalTrigger.setFrequencyType(TimeUnit.parse(code));
	}

	public String getFrequencyTypeLabel() {
		return this.dailyWithIntervalTrigger.getFrequencyType().getLabel();
	}

	@Override
	public Date getFireTime() {
		// toDate and toCalendar convert between the trigger's stored time and the Date the UI
		// binds.
		return toDate(this.dailyWithIntervalTrigger.getFireTime());
	}

	@Override
	public void setFireTime(Date date) {
		this.dailyWithIntervalTrigger.setFireTime(toCalendar(date));
	}

	public Date getEndTime() {
		return toDate(this.dailyWithIntervalTrigger.getEndTime());
	}

	public void setEndTime(Date date) {
		this.dailyWithIntervalTrigger.setEndTime(toCalendar(date));
	}

	// fireTime formatted with the configured time format
	public String getFormattedFireTime() {
		// Uses the time format only, so the date part of the fire time is not shown.
		return DPASettings.getCurrentSettings().getTimeFormat().format(this.getFireTime());
	}

	// endTime formatted with the configured time format
	public String getFormattedEndTime() {
		return DPASettings.getCurrentSettings().getTimeFormat().format(this.getEndTime());
	}

	// days to fire as strings
	public String[] getDaysToFire() {
		// Converted to strings for the select component; for example days {1, 3} become {"1",
		// "3"}.
		int[] daysToFire = this.dailyWithIntervalTrigger.getDaysToFire();
		String[] result = new String[daysToFire.length];
		for (int i = 0; i < daysToFire.length; i++) {
			result[i] = String.valueOf(daysToFire[i]);
		}
		return result;
	}

	// days to fire given as strings
	public void setDaysToFire(String[] candidates) {
		// A null submission leaves the saved days unchanged, while an empty array clears them; a
		// non-numeric entry throws NumberFormatException.
		if (candidates == null) {
			return;
		}

		int[] daysToFire = new int[candidates.length];
		for (int i = 0; i < candidates.length; i++) {
			daysToFire[i] = Integer.parseInt(candidates[i]);
		}
		this.dailyWithIntervalTrigger.setDaysToFire(daysToFire);
	}

	// comma separated names of the days to fire
	public String getDaysToFireString() {
		// weekday names for the current locale, indexed by day number
		String[] weekdays = LocalizationUtilities
				.getLocalizedWeekdays(DPASettings.getCurrentSettings().getLocale());

		int[] daysToFire = this.dailyWithIntervalTrigger.getDaysToFire();
		String daysString = "";
		for (int i = 0; i < daysToFire.length; i++) {
			// Each day number is used directly as an index into the localized weekday array, so a
			// number outside its range throws ArrayIndexOutOfBoundsException.
			daysString += weekdays[daysToFire[i]];
			// A separator is added only between names; days {2, 4} give weekdays[2] + ", " +
			// weekdays[4], and no days give "".
			if (i + 1 < daysToFire.length) {
				daysString += ", ";
			}
		}
		return daysString;
	}

	@Override
	public void validate() throws ValidationException {
		// Throws ValidationException when TriggerValidationWorker rejects the trigger.
		TriggerValidationWorker.validate(this.dailyWithIntervalTrigger);
	}
}

/*
 * Maps a trigger type, or an existing trigger, to the form that edits it. Minutely, hourly and
 * daily triggers share FixedrateTriggerForm, differing only in the time unit passed. Any type or
 * class not matched here yields null, including startup triggers.
 */
package com.evtenia.ga.ui.admin.projects.scheduler;

import com.evtenia.dpa.scheduler.AbstractTrigger;
import com.evtenia.dpa.scheduler.FixedRateTrigger;
import com.evtenia.dpa.scheduler.MonthlyTrigger;
import com.evtenia.dpa.scheduler.OneTimeTrigger;
import com.evtenia.dpa.scheduler.TimeUnit;
import com.evtenia.dpa.scheduler.Trigger;
import com.evtenia.dpa.scheduler.TriggerType;
import com.evtenia.dpa.scheduler.WeeklyTrigger;

public class TriggerFormFactory {

	public static AbstractTriggerForm createTriggerForm(TriggerType type) {

		switch (type) {
		case ONE_TIME:
			return new OneTimeTriggerForm();

		case MINUTELY:
			return new FixedrateTriggerForm(TimeUnit.MINUTES);

		case HOURLY:
			return new FixedrateTriggerForm(TimeUnit.HOURS);

		case DAILY:
			return new FixedrateTriggerForm(TimeUnit.DAYS);

		case WEEKLY:
			return new WeeklyTriggerForm();

		case MONTHLY:
			return new MonthlyTriggerForm();

		default:
			return null;
		}
	}

	/**
	 * The form wraps the given trigger itself instead of creating a new one; the checks run in
	 * order, and an unmatched class, or null, returns null.
	 */
	public static AbstractTriggerForm createTriggerForm(Trigger trigger) {

		if (trigger instanceof OneTimeTrigger) {
			return new OneTimeTriggerForm((AbstractTrigger) trigger);

		} else if (trigger instanceof FixedRateTrigger) {
			return new FixedrateTriggerForm((AbstractTrigger) trigger);

		} else if (trigger instanceof WeeklyTrigger) {
			return new WeeklyTriggerForm((AbstractTrigger) trigger);

		} else if (trigger instanceof MonthlyTrigger) {
			return new MonthlyTriggerForm((AbstractTrigger) trigger);

		} else {
			return null;
		}
	}
}

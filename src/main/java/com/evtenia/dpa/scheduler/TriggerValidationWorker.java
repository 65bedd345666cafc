package com.evtenia.dpa.scheduler;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Checks triggers entered by a user before they are saved.
 */
public class TriggerValidationWorker
{
	/**
	 * A trigger with an end date must be able to fire: the start date at the fire time may not be
	 * after the end date at the fire time. No end date is always valid.
	 */
	public static boolean validateDates(Calendar startDate, Calendar endDate, Calendar fireTime)
	{
		// No end date means the trigger runs without limit, so there is nothing to compare.
		if (endDate == null)
			return true;
		// An end date without a start date cannot be checked, so it fails.
		if (startDate == null)
			return false;

		// Both dates get the same hour and minute, so only the days decide; equal days pass.
		Calendar start = atFireTime(startDate, fireTime);
		Calendar end = atFireTime(endDate, fireTime);
		return !end.before(start);
	}

	/**
	 * Collects every fault of a daily trigger with an interval: a frequency below 1, no day to
	 * fire on, or an end time that is not after the start time.
	 */
	public static void validate(DailyWithIntervalTrigger trigger) throws ValidationException
	{
		// Every check runs before the throw, so the user sees all faults at once.
		List<Message> messages = new ArrayList<Message>();

		if (trigger.getFrequency() < 1)
			messages.add(new Message(Message.Severity.ERROR, SchedulerMessages.getSystemString("error.invalidFrequency")));

		if (trigger.getDaysToFire() == null || trigger.getDaysToFire().length == 0)
			messages.add(new Message(Message.Severity.ERROR, SchedulerMessages.getSystemString("error.noDaysToFire")));

		// Only hour and minute count, e.g. 08:30 is 510 and 17:00 is 1020; equal times fail.
		if (minuteOfDay(trigger.getEndTime()) <= minuteOfDay(trigger.getFireTime()))
			messages.add(new Message(Message.Severity.ERROR, SchedulerMessages.getSystemString("error.endTimeNotAfterStartTime")));

		if (!messages.isEmpty())
			throw new ValidationException(messages);
	}

	private static Calendar atFireTime(Calendar date, Calendar fireTime)
	{
		Calendar c = (Calendar) date.clone();
		TriggerUtilities.normalizeTime(c);
		if (fireTime != null)
		{
			c.set(Calendar.HOUR_OF_DAY, fireTime.get(Calendar.HOUR_OF_DAY));
			c.set(Calendar.MINUTE, fireTime.get(Calendar.MINUTE));
		}
		return c;
	}

	private static int minuteOfDay(Calendar time)
	{
		return time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
	}
}

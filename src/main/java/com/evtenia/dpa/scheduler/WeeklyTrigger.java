package com.evtenia.dpa.scheduler;

import java.text.ParseException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Fires at the fire time on the chosen days of the week (Calendar.SUNDAY to Calendar.SATURDAY),
 * every frequency weeks counted from the week of the start date (weeks begin on Sunday).
 * Definition: WKY, start date, fire time, frequency, days as a comma list and an optional end
 * date, e.g. "WKY 20240101 0800 2 2,4 20241231".
 */
public class WeeklyTrigger extends AbstractTrigger
{
	private static final long serialVersionUID = 1L;

	private int frequency = 1;
	private int[] daysToFire = null;

	/**
	 * Every week on today's day of the week, from today at the current time.
	 */
	public WeeklyTrigger()
	{
		super();
		// A single day, so the array is already sorted for the binary search.
		daysToFire = new int[] { Calendar.getInstance().get(Calendar.DAY_OF_WEEK) };
	}

	public WeeklyTrigger(String definition) throws ParseException
	{
		// Five fields, or six with the end date; "WKY 20240101 0800 2 2,4" has five.
		String[] params = definition.split(" ");
		if (params.length != 5 && params.length != 6)
			throw new ParseException("Invalid trigger definition: " + definition, 0);
		if (!params[0].equals(TriggerType.WEEKLY.getCode()))
			throw new ParseException("Invalid trigger code: " + params[0], 0);

		setStartDate(TriggerUtilities.parseDate(params[1]));
		setFireTime(TriggerUtilities.parseTime(params[2]));
		// Set directly: a frequency below 1 is only caught when the next fire time is computed.
		frequency = TriggerUtilities.parseNumber(params[3]);
		// Goes through the setter so the days end up sorted.
		setDaysToFire(TriggerUtilities.parseNumbers(params[4]));
		if (params.length == 6)
			setEndDate(TriggerUtilities.parseDate(params[5]));
	}

	public int getFrequency()
	{
		return frequency;
	}

	public void setFrequency(int frequency)
	{
		this.frequency = frequency;
	}

	public int[] getDaysToFire()
	{
		return daysToFire;
	}

	/**
	 * Kept sorted; the caller's array is sorted in place.
	 */
	public void setDaysToFire(int[] daysToFire)
	{
		// Arrays.binarySearch in getNextFireTime needs the days in ascending order.
		Arrays.sort(daysToFire);
		this.daysToFire = daysToFire;
	}

	@Override
	public Calendar getNextFireTime(Calendar last)
	{
		if (frequency < 1)
			throw new IllegalStateException("The frequency must be at least 1: " + frequency);
		if (daysToFire == null || daysToFire.length == 0)
			return null;

		ZonedDateTime after = getSearchStart(last);
		long startWeek = TriggerUtilities.weekIndex(toLocalDate(getStartDate()));
		LocalDate day = after.toLocalDate();
		// every fire day of a due week is reached within frequency weeks and one more
		for (int ii = 0; ii <= 7 * (frequency + 1); ii++, day = day.plusDays(1))
		{
			if (Arrays.binarySearch(daysToFire, TriggerUtilities.toCalendarDay(day.getDayOfWeek())) < 0)
				continue;
			// Due weeks are whole multiples of frequency from the start week: with frequency 2 and
			// start week 10, week 14 fires and week 13 is skipped. Java's % keeps the sign, but a
			// negative multiple still gives 0.
			if ((TriggerUtilities.weekIndex(day) - startWeek) % frequency != 0)
				continue;
			ZonedDateTime candidate = ZonedDateTime.of(day, getLocalFireTime(), ZoneId.systemDefault());
			// On the search start's own day the fire time may already have passed.
			if (candidate.isAfter(after))
				return toCalendarWithinEnd(candidate);
		}
		return null;
	}

	@Override
	public String getDefinition()
	{
		StringBuilder definition = new StringBuilder(64);
		definition.append(TriggerType.WEEKLY.getCode());
		appendStart(definition);
		definition.append(' ').append(frequency);
		definition.append(' ').append(TriggerUtilities.formatNumbers(daysToFire));
		appendEnd(definition);
		return definition.toString();
	}
}

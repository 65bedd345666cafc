package com.evtenia.dpa.scheduler;

import java.text.ParseException;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;

/**
 * Fires at the start date and fire time, then every frequency minutes, hours or days. Days are
 * counted on the calendar, so a daily trigger keeps its time of day across daylight saving
 * changes. Definition: code (MIN, HRY or DLY by unit), start date, fire time, frequency and an
 * optional end date, e.g. "DLY 20100121 0000 1".
 */
public class FixedRateTrigger extends AbstractTrigger
{
	private static final long serialVersionUID = 1L;

	private int frequency = 1;
	private TimeUnit frequencyUnit = TimeUnit.DAYS;

	/**
	 * Once a day from today at the current time.
	 */
	public FixedRateTrigger()
	{
		super();
	}

	public FixedRateTrigger(String definition) throws ParseException
	{
		String[] params = definition.split(" ");
		// Four fields, or five with the end date.
		if (params.length != 4 && params.length != 5)
			throw new ParseException("Invalid trigger definition: " + definition, 0);

		// Only MIN, HRY and DLY are read, so a parsed trigger never has SECONDS as its unit.
		if (params[0].equals(TriggerType.MINUTELY.getCode()))
			frequencyUnit = TimeUnit.MINUTES;
		else if (params[0].equals(TriggerType.HOURLY.getCode()))
			frequencyUnit = TimeUnit.HOURS;
		else if (params[0].equals(TriggerType.DAILY.getCode()))
			frequencyUnit = TimeUnit.DAYS;
		else
			throw new ParseException("Invalid trigger code: " + params[0], 0);

		setStartDate(TriggerUtilities.parseDate(params[1]));
		setFireTime(TriggerUtilities.parseTime(params[2]));
		frequency = TriggerUtilities.parseNumber(params[3]);
		if (params.length == 5)
			setEndDate(TriggerUtilities.parseDate(params[4]));
	}

	public int getFrequency()
	{
		return frequency;
	}

	public void setFrequency(int frequency)
	{
		this.frequency = frequency;
	}

	public TimeUnit getFrequencyUnit()
	{
		return frequencyUnit;
	}

	public void setFrequencyUnit(TimeUnit frequencyUnit)
	{
		this.frequencyUnit = frequencyUnit;
	}

	/**
	 * Steps whole periods from the start: the first step past last, or the start itself when last
	 * is before it.
	 */
	@Override
	public Calendar getNextFireTime(Calendar last)
	{
		// A frequency of 0 would divide by zero below, and a negative step would never pass after.
		if (frequency < 1)
			throw new IllegalStateException("The frequency must be at least 1: " + frequency);

		ZonedDateTime start = getStartDateTime();
		ZonedDateTime after = getSearchStart(last);
		if (after.isBefore(start))
			return toCalendarWithinEnd(start);

		ChronoUnit unit = getChronoUnit();
		// Calendar units between ZonedDateTimes keep a daily fire at its local time across
		// daylight saving. E.g. frequency 2, after = start + 7 days 5 hours: 7 / 2 = 3 periods,
		// next = start + 6 days, and the loop moves it to start + 8 days.
		long periods = unit.between(start, after) / frequency;
		ZonedDateTime next = start.plus(periods * frequency, unit);
		// A fire equal to after moves one more step, so the result is always later than after.
		while (!next.isAfter(after))
			next = next.plus(frequency, unit);
		return toCalendarWithinEnd(next);
	}

	@Override
	public String getDefinition()
	{
		StringBuilder definition = new StringBuilder(64);
		definition.append(getTriggerType().getCode());
		appendStart(definition);
		definition.append(' ').append(frequency);
		appendEnd(definition);
		return definition.toString();
	}

	/**
	 * MINUTELY, HOURLY or DAILY by the frequency unit; seconds have no trigger type.
	 */
	TriggerType getTriggerType()
	{
		// SECONDS has no code, so getDefinition cannot write a seconds trigger.
		switch (frequencyUnit)
		{
			case MINUTES:
				return TriggerType.MINUTELY;
			case HOURS:
				return TriggerType.HOURLY;
			case DAYS:
				return TriggerType.DAILY;
			default:
				throw new IllegalStateException("No trigger type for the unit " + frequencyUnit);
		}
	}

	private ChronoUnit getChronoUnit()
	{
		switch (frequencyUnit)
		{
			case SECONDS:
				return ChronoUnit.SECONDS;
			case MINUTES:
				return ChronoUnit.MINUTES;
			case HOURS:
				return ChronoUnit.HOURS;
			default:
				return ChronoUnit.DAYS;
		}
	}
}

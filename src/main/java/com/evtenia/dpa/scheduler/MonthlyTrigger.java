package com.evtenia.dpa.scheduler;

import java.text.ParseException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Fires at the fire time once in each chosen month (Calendar.JANUARY to Calendar.DECEMBER):
 * either on a day of the month (1 to 31, 32 for the last day; a month without that day is
 * skipped) or on a weekday of a week of the month (1 to 4, 5 for the last such weekday).
 * Definition: MON, start date, fire time, activation type code, day of month, week of month, day
 * of week, months as a comma list and an optional end date, e.g.
 * "MON 20240101 0800 W 1 2 2 0,3,6,9".
 */
public class MonthlyTrigger extends AbstractTrigger
{
	private static final long serialVersionUID = 1L;

	/**
	 * Whether the trigger fires on a day of the month or on a weekday of a week of the month.
	 */
	public static enum ActivationType
	{
		DAY_OF_MONTH("D"),
		DAY_OF_WEEK("W");

		private final String code;

		private ActivationType(String code)
		{
			this.code = code;
		}

		public String getCode()
		{
			return code;
		}

		/**
		 * Accepts the code or the name; anything else throws IllegalArgumentException.
		 */
		public static ActivationType parse(String value)
		{
			for (ActivationType type : values())
			{
				if (type.code.equals(value) || type.name().equals(value))
					return type;
			}
			throw new IllegalArgumentException("Invalid activation type: " + value);
		}
	}

	private ActivationType activationType = ActivationType.DAY_OF_MONTH;
	private int dayOfMonth = 1;
	private int weekOfMonth = 1;
	private int dayOfWeek = Calendar.MONDAY;
	/**
	 * Calendar month numbers 0 to 11, kept sorted because getNextFireTime looks months up with a
	 * binary search.
	 */
	private int[] monthsToFire = null;

	/**
	 * Every month on today's day of the month, from today at the current time.
	 */
	public MonthlyTrigger()
	{
		super();
		Calendar today = Calendar.getInstance();
		dayOfMonth = today.get(Calendar.DAY_OF_MONTH);
		// Calendar numbering, as the default Calendar.MONDAY shows; it is only used for the
		// weekday activation type.
		dayOfWeek = today.get(Calendar.DAY_OF_WEEK);
		// All twelve months, zero-based as Calendar counts them.
		monthsToFire = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
	}

	public MonthlyTrigger(String definition) throws ParseException
	{
		// Fields are split on single spaces: 8 without an end date, 9 with one.
		String[] params = definition.split(" ");
		if (params.length != 8 && params.length != 9)
			throw new ParseException("Invalid trigger definition: " + definition, 0);
		if (!params[0].equals(TriggerType.MONTHLY.getCode()))
			throw new ParseException("Invalid trigger code: " + params[0], 0);

		setStartDate(TriggerUtilities.parseDate(params[1]));
		setFireTime(TriggerUtilities.parseTime(params[2]));
		try
		{
			activationType = ActivationType.parse(params[3]);
		}
		catch (IllegalArgumentException e)
		{
			// Rethrown as ParseException so callers handle one checked exception for every bad
			// field.
			throw new ParseException(e.getMessage(), 0);
		}
		dayOfMonth = TriggerUtilities.parseNumber(params[4]);
		weekOfMonth = TriggerUtilities.parseNumber(params[5]);
		dayOfWeek = TriggerUtilities.parseNumber(params[6]);
		// setMonthsToFire sorts the parsed list, so "9,0,3" works like "0,3,9".
		setMonthsToFire(TriggerUtilities.parseNumbers(params[7]));
		if (params.length == 9)
			setEndDate(TriggerUtilities.parseDate(params[8]));
	}

	public ActivationType getActivationType()
	{
		return activationType;
	}

	public void setActivationType(ActivationType activationType)
	{
		this.activationType = activationType;
	}

	public int getDayOfMonth()
	{
		return dayOfMonth;
	}

	public void setDayOfMonth(int dayOfMonth)
	{
		this.dayOfMonth = dayOfMonth;
	}

	public int getWeekOfMonth()
	{
		return weekOfMonth;
	}

	public void setWeekOfMonth(int weekOfMonth)
	{
		this.weekOfMonth = weekOfMonth;
	}

	public int getDayOfWeek()
	{
		return dayOfWeek;
	}

	public void setDayOfWeek(int dayOfWeek)
	{
		this.dayOfWeek = dayOfWeek;
	}

	public int[] getMonthsToFire()
	{
		return monthsToFire;
	}

	/**
	 * Kept sorted; the caller's array is sorted in place.
	 */
	public void setMonthsToFire(int[] monthsToFire)
	{
		// The binary search in getNextFireTime needs this order; a null array throws
		// NullPointerException here.
		Arrays.sort(monthsToFire);
		this.monthsToFire = monthsToFire;
	}

	@Override
	public Calendar getNextFireTime(Calendar last)
	{
		// With no months chosen the trigger never fires.
		if (monthsToFire == null || monthsToFire.length == 0)
			return null;

		// The search begins in the month of the search start, so a fire day earlier in that month
		// is tried and rejected by isAfter.
		ZonedDateTime after = getSearchStart(last);
		YearMonth month = YearMonth.from(after);
		// eight years cover every day of the month in every chosen month, 29 February included
		for (int ii = 0; ii < 12 * 8; ii++, month = month.plusMonths(1))
		{
			// getMonthValue is 1 to 12, Calendar months are 0 to 11: April is 4 here and 3 in
			// monthsToFire.
			if (Arrays.binarySearch(monthsToFire, month.getMonthValue() - 1) < 0)
				continue;
			LocalDate day = getFireDay(month);
			// A month without the chosen day, such as the 31st in April, is skipped rather than
			// moved.
			if (day == null)
				continue;
			// Built in the system default zone; a fire time inside a daylight saving gap is pushed
			// later by the length of the gap.
			ZonedDateTime candidate = ZonedDateTime.of(day, getLocalFireTime(), ZoneId.systemDefault());
			// Strictly after, so the last fire time itself is never returned again.
			if (candidate.isAfter(after))
				return toCalendarWithinEnd(candidate);
		}
		// Nothing within 96 months, e.g. only day 30 in February chosen.
		return null;
	}

	/**
	 * The day this trigger fires in the month, or null when the month has no such day.
	 */
	private LocalDate getFireDay(YearMonth month)
	{
		if (activationType == ActivationType.DAY_OF_MONTH)
		{
			// Any value above 31 means the last day: 29 in February 2024, 30 in April.
			if (dayOfMonth > 31)
				return month.atEndOfMonth();
			// Days outside 1 to the month's length skip the month, e.g. day 31 in June or day 0.
			if (dayOfMonth < 1 || dayOfMonth > month.lengthOfMonth())
				return null;
			return month.atDay(dayOfMonth);
		}

		DayOfWeek weekday = TriggerUtilities.toDayOfWeek(dayOfWeek);
		// Week 5 or more steps back from the last day to the last such weekday, so it never leaves
		// the month.
		if (weekOfMonth >= 5)
			return month.atEndOfMonth().with(TemporalAdjusters.previousOrSame(weekday));
		// A week below 1 counts as 1. Weeks 1 to 4 always exist: the second Tuesday of January
		// 2024 is the 9th, as the 1st is a Monday.
		return month.atDay(1).with(TemporalAdjusters.dayOfWeekInMonth(Math.max(weekOfMonth, 1), weekday));
	}

	@Override
	public String getDefinition()
	{
		StringBuilder definition = new StringBuilder(64);
		definition.append(TriggerType.MONTHLY.getCode());
		appendStart(definition);
		// Fields must follow the order the definition constructor reads them in, or stored
		// triggers will not parse back.
		definition.append(' ').append(activationType.getCode());
		definition.append(' ').append(dayOfMonth);
		definition.append(' ').append(weekOfMonth);
		definition.append(' ').append(dayOfWeek);
		definition.append(' ').append(TriggerUtilities.formatNumbers(monthsToFire));
		appendEnd(definition);
		return definition.toString();
	}
}

package com.evtenia.dpa.scheduler;

import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.core.holidays.HolidayCalendar;
import com.evtenia.ga.core.holidays.HolidayCalendars;
import com.evtenia.ga.core.holidays.HolidayRule;
import com.evtenia.ga.data.db.scheduler.ScheduledJobVO;

import java.text.DateFormatSymbols;
import java.text.MessageFormat;
import java.text.ParseException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Reads trigger definitions, describes them, and works out the fire times of scheduled jobs with
 * their holiday rules. In definitions dates are yyyyMMdd and times of day HHmm.
 */
public class TriggerUtilities
{
	/**
	 * How many days or fire times a holiday rule moves over before it gives up (a calendar that
	 * makes every day a holiday).
	 */
	private static final int MAX_HOLIDAY_STEPS = 3660;

	/**
	 * The trigger a definition describes, chosen by its three-character code.
	 */
	public static Trigger parseTriggerDefinition(String definition) throws ParseException
	{
		// Null or fewer than three characters cannot hold a type code. Either is rejected as a
		// ParseException and not as a NullPointerException.
		if (definition == null || definition.length() < 3)
			throw new ParseException("Invalid trigger definition: " + definition, 0);

		TriggerType type;
		try
		{
			// Only the first three characters choose the kind. The trigger's constructor reads the
			// rest.
			type = TriggerType.parse(definition.substring(0, 3));
		}
		catch (IllegalArgumentException e)
		{
			throw new ParseException("Invalid trigger definition: " + definition, 0);
		}

		switch (type)
		{
			case ONE_TIME:
				return new OneTimeTrigger(definition);
			case STARTUP:
				// Anything after the code is rejected.
				if (!definition.equals(TriggerType.STARTUP.getCode()))
					throw new ParseException("Invalid trigger definition: " + definition, 0);
				return new StartupTrigger();
			case MINUTELY:
			case HOURLY:
			case DAILY:
				// Minutely, hourly and daily share one class, which reads its own kind back from
				// the definition.
				return new FixedRateTrigger(definition);
			case WEEKLY:
				return new WeeklyTrigger(definition);
			case MONTHLY:
				return new MonthlyTrigger(definition);
			case DAILY_WITH_INTERVAL:
				try
				{
					return new DailyWithIntervalTrigger(definition);
				}
				catch (IllegalArgumentException e)
				{
					// The IllegalArgumentException is turned into a ParseException, so callers
					// handle one exception type for a bad definition.
					throw new ParseException(e.getMessage(), 0);
				}
			// Every path must return or throw. This one is reached only by a kind with no case
			// above.
			default:
				throw new ParseException("Invalid trigger definition: " + definition, 0);
		}
	}

	/**
	 * The schedule a definition describes, as text in the system language (keys schedule.*).
	 */
	public static String getTriggerSchedule(String definition) throws ParseException
	{
		Trigger trigger = parseTriggerDefinition(definition);
		Locale locale = DPASettings.getCurrentSettings().getSystemLogLocale();

		// Startup and daily-with-interval triggers are handled before the cast to AbstractTrigger
		// below, which the other kinds need for their start date and fire time.
		if (trigger instanceof StartupTrigger)
			return SchedulerMessages.getSystemString("schedule.startup");

		if (trigger instanceof DailyWithIntervalTrigger)
		{
			DailyWithIntervalTrigger t = (DailyWithIntervalTrigger) trigger;
			return MessageFormat.format(SchedulerMessages.getSystemString("schedule.dailyWithInterval"),
				String.valueOf(t.getFrequency()), t.getFrequencyType().getLabel(), formatDisplayTime(t.getFireTime()),
				formatDisplayTime(t.getEndTime()), formatDays(t.getDaysToFire(), locale));
		}

		// Every remaining kind is cast. A new kind that is not an AbstractTrigger fails here with
		// ClassCastException.
		AbstractTrigger at = (AbstractTrigger) trigger;
		String startDate = DPASettings.getCurrentSettings().getDateFormat().format(at.getStartDate().getTime());
		String fireTime = formatDisplayTime(at.getFireTime());
		String schedule;
		if (trigger instanceof OneTimeTrigger)
		{
			// A one-time trigger returns before the end-date suffix is added.
			return MessageFormat.format(SchedulerMessages.getSystemString("schedule.oneTime"), startDate, fireTime);
		}
		else if (trigger instanceof FixedRateTrigger)
		{
			FixedRateTrigger t = (FixedRateTrigger) trigger;
			// HOURLY gives "schedule.hourly". Locale.ENGLISH keeps the key independent of the
			// default locale's case rules.
			String key = "schedule." + t.getTriggerType().name().toLowerCase(Locale.ENGLISH);
			schedule = MessageFormat.format(SchedulerMessages.getSystemString(key), String.valueOf(t.getFrequency()),
				startDate, fireTime);
		}
		else if (trigger instanceof WeeklyTrigger)
		{
			WeeklyTrigger t = (WeeklyTrigger) trigger;
			schedule = MessageFormat.format(SchedulerMessages.getSystemString("schedule.weekly"),
				String.valueOf(t.getFrequency()), startDate, fireTime, formatDays(t.getDaysToFire(), locale));
		}
		else
		{
			// Anything that reaches here is taken to be monthly. A new kind needs its own branch
			// above.
			MonthlyTrigger t = (MonthlyTrigger) trigger;
			String months = formatMonths(t.getMonthsToFire(), locale);
			if (t.getActivationType() == MonthlyTrigger.ActivationType.DAY_OF_MONTH)
				schedule = MessageFormat.format(SchedulerMessages.getSystemString("schedule.monthly.dayOfMonth"),
					SchedulerMessages.getSystemString("dom." + t.getDayOfMonth()), months, startDate, fireTime);
			else
				schedule = MessageFormat.format(SchedulerMessages.getSystemString("schedule.monthly.dayOfWeek"),
					SchedulerMessages.getSystemString("wom." + t.getWeekOfMonth()),
					new DateFormatSymbols(locale).getWeekdays()[t.getDayOfWeek()], months, startDate, fireTime);
		}

		if (at.getEndDate() != null)
			schedule += MessageFormat.format(SchedulerMessages.getSystemString("schedule.endDate"),
				DPASettings.getCurrentSettings().getDateFormat().format(at.getEndDate().getTime()));
		return schedule;
	}

	/**
	 * The repetition a repeat definition describes, as text in the system language (keys
	 * repeat.*); no definition reads as never repeating.
	 */
	public static String getTriggerRepeatOptions(String repeatDefinition) throws ParseException
	{
		RepetitionRule rule = RepetitionRuleUtilities.parseRepetitionRule(repeatDefinition);
		if (!(rule instanceof BasicRepetitionRule))
			return SchedulerMessages.getSystemString("repeat.never");

		BasicRepetitionRule basic = (BasicRepetitionRule) rule;
		// Numbers are passed as Strings so MessageFormat does not group digits by locale.
		// Arguments 4 to 6 are the condition and stay null unless the rule is conditional.
		Object[] args = new Object[] { String.valueOf(basic.getDelay()), basic.getDelayUnits().getLabel(),
			String.valueOf(basic.getDuration()), basic.getDurationUnits().getLabel(), null, null, null };
		if (rule instanceof ConditionalRepetitionRule)
		{
			ConditionalRepetitionRule conditional = (ConditionalRepetitionRule) rule;
			args[4] = conditional.getVariableName();
			args[5] = conditional.getOperator().getCode();
			args[6] = conditional.getVariableValue();
		}
		String key;
		switch (rule.getType())
		{
			case R2:
				key = "repeat.onFailure";
				break;
			case R3:
				key = "repeat.onSuccess";
				break;
			case R4:
				key = "repeat.onCondition";
				break;
			// Any other rule type reads as always repeating.
			default:
				key = "repeat.always";
				break;
		}
		return MessageFormat.format(SchedulerMessages.getSystemString(key), args);
	}

	/**
	 * Sets the job's first fire time from now on, with (next fire time) and without (original
	 * next fire time) its holiday rule; -1 when there is none. The job passed in is changed and
	 * returned.
	 */
	public static ScheduledJobVO getFirstFireTime(ScheduledJobVO job) throws ParseException
	{
		Trigger trigger = parseTriggerDefinition(job.getTriggerDefinition());
		Calendar first = trigger.getFirstFireTime();
		// A trigger with no fire time left gives -1.
		long original = first == null ? -1 : first.getTimeInMillis();
		job.setOriginalNextFireTime(original);
		job.setNextFireTime(applyHolidayRule(trigger, original, job));
		return job;
	}

	/**
	 * Moves the job on to its next fire time, its holiday rule applied.
	 */
	public static ScheduledJobVO getNextFireTime(ScheduledJobVO job) throws ParseException
	{
		return getNextFireTime(job, true);
	}

	/**
	 * Moves the job on to the fire time after its current one (the later of its next and original
	 * next fire times, so a rule that moved a fire time back does not return to it). Without the
	 * rules the next fire time is the trigger's own. The job passed in is changed and returned.
	 */
	public static ScheduledJobVO getNextFireTime(ScheduledJobVO job, boolean applyRules) throws ParseException
	{
		Trigger trigger = parseTriggerDefinition(job.getTriggerDefinition());
		// Example: Monday 09:00 is a holiday and the previous-business-day rule made it Friday
		// 09:00. The next step starts from Monday, so Friday is not chosen again.
		long last = Math.max(job.getNextFireTime(), job.getOriginalNextFireTime());
		// -1 (no fire time left) stays -1 without asking the trigger.
		long original = last == -1 ? -1 : trigger.getNextFireTime(last);
		job.setOriginalNextFireTime(original);
		job.setNextFireTime(applyRules ? applyHolidayRule(trigger, original, job) : original);
		return job;
	}

	/**
	 * A fire time that falls on a holiday of the job's calendar is skipped, or moved to the
	 * previous or next business day, as the job's rule says. -1 stays -1; a fire time that can not
	 * be moved off holidays becomes -1.
	 */
	private static long applyHolidayRule(Trigger trigger, long fireTime, ScheduledJobVO job)
	{
		HolidayRule rule = HolidayRule.parseCode(job.getHolidayRule());
		// With no rule, a negative calendar id or no fire time, the time is returned unchanged.
		if (fireTime == -1 || rule == null || job.getCalendarId() < 0)
			return fireTime;
		HolidayCalendar calendar = HolidayCalendars.getInstance().getCalendar(job.getCalendarId());
		// A calendar id that names no calendar also leaves the time unchanged.
		if (calendar == null)
			return fireTime;

		if (rule == HolidayRule.SKIP)
		{
			long time = fireTime;
			// Skipping follows the trigger's own fire times. It stops at the first one that is not
			// a holiday, at -1, or after MAX_HOLIDAY_STEPS fire times.
			for (int ii = 0; ii < MAX_HOLIDAY_STEPS && time != -1; ii++)
			{
				if (!calendar.isHoliday(time))
					return time;
				time = trigger.getNextFireTime(time);
			}
			return -1;
		}

		// The other rules move whole days in the default time zone. Calendar.add keeps the time of
		// day, and the previous-business-day rule steps backwards.
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(fireTime);
		int step = rule == HolidayRule.PREVIOUS_BUSINESS_DAY ? -1 : 1;
		for (int ii = 0; ii < MAX_HOLIDAY_STEPS; ii++)
		{
			if (!calendar.isHoliday(day))
				return day.getTimeInMillis();
			day.add(Calendar.DATE, step);
		}
		return -1;
	}

	/**
	 * Drops the time of day: midnight of the same date.
	 */
	public static void normalizeTime(Calendar calendar)
	{
		// The date stays as it is in the calendar's own time zone.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Keeps the time of day to the minute, on the epoch date (1 January 1970).
	 */
	public static void normalizeFireTime(Calendar calendar)
	{
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// clear drops the date, so only hour and minute survive. 14:37:25.500 becomes 14:37:00.000
		// on the epoch date.
		calendar.clear();
		calendar.set(1970, Calendar.JANUARY, 1, hour, minute, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Midnight at the start of the epoch date.
	 */
	public static Calendar getEpochDate()
	{
		Calendar calendar = Calendar.getInstance();
		// This is local midnight, so the millisecond value is 0 only in a UTC default zone. At
		// UTC+1 it is -3,600,000.
		calendar.clear();
		calendar.set(1970, Calendar.JANUARY, 1, 0, 0, 0);
		return calendar;
	}

	/**
	 * 23:59 of the epoch date.
	 */
	public static Calendar getEpochDateEndOfDay()
	{
		Calendar calendar = getEpochDate();
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		// Seconds stay 0, so this is 23:59:00.
		return calendar;
	}

	/**
	 * An HHmm time of day, on the epoch date.
	 */
	public static Calendar parseTime(String time) throws ParseException
	{
		// Exactly four characters, HHmm.
		if (time == null || time.length() != 4)
			throw new ParseException("Invalid time: " + time, 0);
		int hour = parseNumber(time.substring(0, 2));
		int minute = parseNumber(time.substring(2));
		// "2359" is the highest time accepted. "2400" and "0060" are rejected.
		if (hour > 23 || minute > 59)
			throw new ParseException("Invalid time: " + time, 0);
		Calendar calendar = getEpochDate();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		return calendar;
	}

	/**
	 * The time of day as HHmm.
	 */
	public static String formatTime(Calendar time)
	{
		// 9:05 gives "0905".
		return String.format("%02d%02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
	}

	static Calendar parseDate(String date) throws ParseException
	{
		if (date == null || date.length() != 8)
			throw new ParseException("Invalid date: " + date, 0);
		int year = parseNumber(date.substring(0, 4));
		int month = parseNumber(date.substring(4, 6));
		int day = parseNumber(date.substring(6));
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// The calendar is strict so an impossible date such as 30 February or month 13 throws on
		// the read below instead of rolling into the next month.
		calendar.setLenient(false);
		calendar.set(year, month - 1, day, 0, 0, 0);
		try
		{
			// Reading the time makes the calendar check its fields. This is where a strict
			// calendar throws.
			calendar.getTimeInMillis();
		}
		catch (IllegalArgumentException e)
		{
			throw new ParseException("Invalid date: " + date, 0);
		}
		// Lenient again, so callers can add to or set the returned calendar past month ends.
		calendar.setLenient(true);
		return calendar;
	}

	static String formatDate(Calendar date)
	{
		// Calendar.MONTH starts at 0, so 1 is added to get 01 to 12.
		return String.format("%04d%02d%02d", date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1,
			date.get(Calendar.DAY_OF_MONTH));
	}

	static int parseNumber(String value) throws ParseException
	{
		try
		{
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			throw new ParseException("Invalid number: " + value, 0);
		}
	}

	static int[] parseNumbers(String list) throws ParseException
	{
		// split drops trailing empty items, so "1,2," gives two numbers. An empty list yields one
		// empty item, which fails to parse.
		String[] values = list.split(",");
		int[] numbers = new int[values.length];
		for (int ii = 0; ii < values.length; ii++)
			numbers[ii] = parseNumber(values[ii]);
		return numbers;
	}

	static String formatNumbers(int[] numbers)
	{
		StringBuilder list = new StringBuilder();
		for (int ii = 0; ii < numbers.length; ii++)
		{
			if (ii > 0)
				list.append(',');
			// An empty array gives an empty string.
			list.append(numbers[ii]);
		}
		return list.toString();
	}

	/**
	 * The number of the week (weeks beginning on Sunday) that holds the day.
	 */
	static long weekIndex(LocalDate day)
	{
		// getValue is Monday 1 to Sunday 7, so % 7 gives the days since Sunday, with Sunday itself
		// 0.
		LocalDate sunday = day.minusDays(day.getDayOfWeek().getValue() % 7);
		// floorDiv keeps weeks before the epoch numbered in order. The Sunday at epoch day -4
		// gives -1, and the one at epoch day 3 gives 0. Plain division would give 0 for both.
		return Math.floorDiv(sunday.toEpochDay(), 7L);
	}

	/**
	 * The Calendar.DAY_OF_WEEK value (Sunday 1 to Saturday 7) of a day of the week.
	 */
	static int toCalendarDay(DayOfWeek day)
	{
		// Monday 1 becomes 2 and Sunday 7 becomes 1, matching Calendar.MONDAY and Calendar.SUNDAY.
		return day.getValue() % 7 + 1;
	}

	static DayOfWeek toDayOfWeek(int calendarDay)
	{
		// This is the inverse of toCalendarDay: 1 gives SUNDAY and 2 gives MONDAY.
		return DayOfWeek.of((calendarDay + 5) % 7 + 1);
	}

	private static String formatDisplayTime(Calendar time)
	{
		return DPASettings.getCurrentSettings().getTimeFormat().format(new Date(time.getTimeInMillis()));
	}

	private static String formatDays(int[] days, Locale locale)
	{
		// The weekday names are indexed 1 (Sunday) to 7 (Saturday), so the days must be
		// Calendar.DAY_OF_WEEK values.
		String[] names = new DateFormatSymbols(locale).getWeekdays();
		StringBuilder list = new StringBuilder();
		for (int day : days)
		{
			if (list.length() > 0)
				list.append(", ");
			list.append(names[day]);
		}
		return list.toString();
	}

	private static String formatMonths(int[] months, Locale locale)
	{
		// The month names are indexed from 0 for January, so the months must be Calendar.MONTH
		// values.
		String[] names = new DateFormatSymbols(locale).getMonths();
		StringBuilder list = new StringBuilder();
		for (int month : months)
		{
			if (list.length() > 0)
				list.append(", ");
			list.append(names[month]);
		}
		return list.toString();
	}
}

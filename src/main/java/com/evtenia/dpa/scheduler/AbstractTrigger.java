package com.evtenia.dpa.scheduler;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Calendar;

/**
 * A trigger that fires at a time of day (the fire time) from a start date on, up to an optional
 * end date (the last day it may fire). Subclasses say which days and how often.
 */
public abstract class AbstractTrigger implements Trigger
{
	private static final long serialVersionUID = 1L;

	private Calendar startDate = null;
	private Calendar endDate = null;
	private Calendar fireTime = null;

	/**
	 * Starts today, firing at the current time of day, with no end date.
	 */
	protected AbstractTrigger()
	{
		Calendar now = Calendar.getInstance();
		// startDate and fireTime are separate clones, because normalizing one must not change the
		// other.
		startDate = (Calendar) now.clone();
		TriggerUtilities.normalizeTime(startDate);
		fireTime = (Calendar) now.clone();
		TriggerUtilities.normalizeFireTime(fireTime);
	}

	public Calendar getStartDate()
	{
		return startDate;
	}

	/**
	 * Only the date counts; the time of day is dropped. The caller's calendar is not changed.
	 */
	public void setStartDate(Calendar startDate)
	{
		if (startDate == null)
			throw new NullPointerException("startDate can not be null");
		Calendar date = (Calendar) startDate.clone();
		TriggerUtilities.normalizeTime(date);
		this.startDate = date;
	}

	/**
	 * The last day the trigger may fire, or null for no end.
	 */
	public Calendar getEndDate()
	{
		return endDate;
	}

	public void setEndDate(Calendar endDate)
	{
		if (endDate == null)
		{
			this.endDate = null;
			return;
		}
		Calendar date = (Calendar) endDate.clone();
		TriggerUtilities.normalizeTime(date);
		this.endDate = date;
	}

	public Calendar getFireTime()
	{
		return fireTime;
	}

	/**
	 * Only the time of day counts, to the minute. The caller's calendar is not changed.
	 */
	public void setFireTime(Calendar fireTime)
	{
		if (fireTime == null)
			throw new NullPointerException("fireTime can not be null");
		Calendar time = (Calendar) fireTime.clone();
		TriggerUtilities.normalizeFireTime(time);
		this.fireTime = time;
	}

	public Calendar getFirstFireTime()
	{
		Calendar before = Calendar.getInstance();
		// The search starts one millisecond back, so a fire time on the current millisecond is not
		// skipped by a search that looks after the given time.
		before.add(Calendar.MILLISECOND, -1);
		return getNextFireTime(before);
	}

	public long getNextFireTime(long last)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(last);
		Calendar next = getNextFireTime(c);
		// -1 means there is no further fire time.
		return next == null ? -1 : next.getTimeInMillis();
	}

	public abstract Calendar getNextFireTime(Calendar last);

	public abstract String getDefinition();

	/**
	 * The first moment the trigger may fire: the start date at the fire time.
	 */
	protected ZonedDateTime getStartDateTime()
	{
		return ZonedDateTime.of(toLocalDate(startDate), getLocalFireTime(), ZoneId.systemDefault());
	}

	/**
	 * The instant after which the next fire time is searched: last, but never earlier than just
	 * before the start.
	 */
	protected ZonedDateTime getSearchStart(Calendar last)
	{
		// One millisecond before the start, so a search looking after this instant still finds the
		// start itself.
		ZonedDateTime beforeStart = getStartDateTime().minusNanos(1000000L);
		if (last == null)
		{
			// With no last fire, the search starts from just before now, but never earlier than
			// the start.
			ZonedDateTime now = ZonedDateTime.now().minusNanos(1000000L);
			return now.isAfter(beforeStart) ? now : beforeStart;
		}
		ZonedDateTime l = toZoned(last);
		return l.isAfter(beforeStart) ? l : beforeStart;
	}

	protected LocalTime getLocalFireTime()
	{
		// Seconds and milliseconds are dropped, so fire times are to the minute.
		return LocalTime.of(fireTime.get(Calendar.HOUR_OF_DAY), fireTime.get(Calendar.MINUTE));
	}

	/**
	 * The fire time as a calendar, or null when it falls after the end date.
	 */
	protected Calendar toCalendarWithinEnd(ZonedDateTime next)
	{
		if (next == null)
			return null;
		// The end date is inclusive: a fire time on the end day itself is kept. The comparison is
		// by local date.
		if (endDate != null && next.toLocalDate().isAfter(toLocalDate(endDate)))
			return null;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(next.toInstant().toEpochMilli());
		return c;
	}

	protected static ZonedDateTime toZoned(Calendar c)
	{
		// Uses the JVM's default zone, as do all the trigger times.
		return ZonedDateTime.ofInstant(Instant.ofEpochMilli(c.getTimeInMillis()), ZoneId.systemDefault());
	}

	protected static LocalDate toLocalDate(Calendar c)
	{
		// Calendar months start at 0, so Calendar.MARCH (2) becomes month 3.
		return LocalDate.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * The definition fields shared by the dated triggers: start date and fire time.
	 */
	protected void appendStart(StringBuilder definition)
	{
		// The fields are separated by blanks: start date, then fire time.
		definition.append(' ').append(TriggerUtilities.formatDate(startDate));
		definition.append(' ').append(TriggerUtilities.formatTime(fireTime));
	}

	/**
	 * Appends the end date as the last field, when there is one.
	 */
	protected void appendEnd(StringBuilder definition)
	{
		if (endDate != null)
			definition.append(' ').append(TriggerUtilities.formatDate(endDate));
	}
}

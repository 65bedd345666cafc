package com.evtenia.ga.core.definitions;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A span of time, from the start of its first day to the end (the last millisecond) of its last
 * day, built from a preset range or from days relative to today, or from explicit times.
 * <p>
 * Days: 1 is today, -1 yesterday, -N the N days that end today, 2 tomorrow, N (other than 1 and
 * 2) the N days that start today, and 0 no range at all (both ends null).
 */
public class DateRange {

	private Date startDate = null;
	private Date endDate = null;
	private DateRangeType rangeEnum = null;

	public DateRange(DateRangeType type) {
		// Set after this() so the range keeps the given preset rather than the one found from its
		// days.
		this(type.getDays());
		this.rangeEnum = type;
	}

	public DateRange(int days) {
		// Null when the days match no preset.
		this.rangeEnum = DateRangeType.parseDays(days);
		// 0 means no range: both ends stay null.
		if (days == 0) {
			return;
		}
		Calendar start = startOfToday();
		Calendar end = startOfToday();
		if (days == 1) {
			end.add(Calendar.DAY_OF_MONTH, 1);
		} else if (days == -1) {
			start.add(Calendar.DAY_OF_MONTH, -1);
		} else if (days == 2) {
			start.add(Calendar.DAY_OF_MONTH, 1);
			end.add(Calendar.DAY_OF_MONTH, 2);
		} else if (days < 0) {
			// -N covers the N days that end today. For example, -7 starts 6 days before today.
			start.add(Calendar.DAY_OF_MONTH, days + 1);
			end.add(Calendar.DAY_OF_MONTH, 1);
		} else {
			// Other positive N starts today. For example, 3 covers today to the day after
			// tomorrow.
			end.add(Calendar.DAY_OF_MONTH, days);
		}
		this.startDate = start.getTime();
		// The end is one millisecond before the next midnight, 23:59:59.999 of the last day.
		this.endDate = new Date(end.getTimeInMillis() - 1);
	}

	/**
	 * A custom range between two times, in milliseconds.
	 */
	public DateRange(long startTime, long endTime) {
		this.rangeEnum = DateRangeType.CUSTOM;
		this.startDate = new Date(startTime);
		// Custom times are kept as given, not moved to day boundaries.
		this.endDate = new Date(endTime);
	}

	private static Calendar startOfToday() {
		// Uses the default time zone, so "today" follows the server's clock.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	/**
	 * @return the preset the range was built from, or null for days that match no preset
	 */
	public DateRangeType getRangeEnum() {
		return rangeEnum;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public Timestamp getStartTime() {
		return (startDate == null) ? null : new Timestamp(startDate.getTime());
	}

	public Timestamp getEndTime() {
		return (endDate == null) ? null : new Timestamp(endDate.getTime());
	}

	public long getStartTimeInMillis() {
		// 0 when there is no range, the same as the epoch.
		return (startDate == null) ? 0 : startDate.getTime();
	}

	public long getEndTimeInMillis() {
		return (endDate == null) ? 0 : endDate.getTime();
	}

	/**
	 * The range as the reports show it: its first and last day, or empty when there is no range.
	 */
	@Override
	public String toString() {
		if (startDate == null || endDate == null) {
			// An empty string, not null, when there is no range.
			return "";
		}
		DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
		return format.format(startDate) + " - " + format.format(endDate);
	}
}

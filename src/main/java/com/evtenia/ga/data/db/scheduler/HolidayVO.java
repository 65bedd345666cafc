package com.evtenia.ga.data.db.scheduler;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * A holiday of a holiday calendar: a named day. Holidays order by day, so a set holds one holiday
 * a day.
 */
public class HolidayVO implements Serializable, Comparable<HolidayVO> {

	private static final long serialVersionUID = 2310468257931155042L;

	private String name = null;
	private Date date = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * The start of the holiday (midnight), in milliseconds; 0 without a date.
	 */
	public long getTime() {
		if (date == null) {
			return 0;
		}
		// Calendar.getInstance uses the JVM's default time zone, so the midnight returned depends
		// on that zone.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	@Override
	public int compareTo(HolidayVO other) {
		// Holidays without a date all give 0, so they compare equal to each other, and a sorted
		// set keeps only one of them.
		return Long.compare(getTime(), other.getTime());
	}
}

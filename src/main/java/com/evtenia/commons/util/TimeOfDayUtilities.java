package com.evtenia.commons.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Converts between a stored time of day, in the 24-hour form HH:mm, and a Date on the day that
 * the parser gives it (1 January 1970).
 */
public class TimeOfDayUtilities {

	/** Format of stored times of day. */
	private static final String TIME_FORMAT = "HH:mm";

	/**
	 * Returns the time of day of the date as HH:mm, or null for null.
	 */
	public static String convertDateToString(Date date) {
		if (date == null) {
			return null;
		}
		// A new format per call, as SimpleDateFormat is not thread-safe. The time is shown in the
		// default time zone.
		return new SimpleDateFormat(TIME_FORMAT).format(date);
	}

	/**
	 * Parses a time of day in the HH:mm form.
	 *
	 * @throws IllegalArgumentException
	 *             if the value is not a time of day
	 */
	public static Date convertStringToDate(String time) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
			// Strict, so 25:00 or 12:60 fail instead of rolling over into the next hour or day.
			format.setLenient(false);
			return format.parse(time.trim());
		} catch (ParseException | NullPointerException e) {
			throw new IllegalArgumentException("Invalid time of day: " + time, e);
		}
	}

	/**
	 * Returns the default time of day, 8:00.
	 */
	public static Date getDefaultTime() {
		return getTime(8, 0);
	}

	/**
	 * Returns the default start of a time window, 8:00.
	 */
	public static Date getDefaultStartTime() {
		return getTime(8, 0);
	}

	/**
	 * Returns the default end of a time window, 17:00.
	 */
	public static Date getDefaultEndTime() {
		return getTime(17, 0);
	}

	private static Date getTime(int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		// clear resets the date to 1 January 1970, so these Dates match what the parser gives for
		// the same time.
		calendar.clear();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		return calendar.getTime();
	}
}

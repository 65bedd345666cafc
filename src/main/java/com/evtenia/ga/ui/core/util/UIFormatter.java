package com.evtenia.ga.ui.core.util;

import com.evtenia.dpa.DPASettings;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats values to be shown on a view page.
 *
 *
 */
public class UIFormatter {

	/**
	 * @param date
	 * @return date formatted accordingly to language set in the locale
	 */
	public static String formatTimestamp(Locale locale, Date date) {
		SimpleDateFormat format = new SimpleDateFormat(getDateTimePattern(), locale);
		// Uses the JVM default time zone, not one taken from the settings or the locale.
		format.setTimeZone(TimeZone.getDefault());
		return format.format(date);
	}

	/**
	 * @param date
	 * @return date formatted accordingly to language set in the locale
	 */
	public static String formatTimestamp(Locale locale, Timestamp date) {
		// A Timestamp is formatted by the same pattern as a Date, so nanoseconds beyond the
		// pattern are dropped.
		SimpleDateFormat format = new SimpleDateFormat(getDateTimePattern(), locale);
		format.setTimeZone(TimeZone.getDefault());
		return format.format(date);
	}

	/**
	 * @param date
	 * @return date formatted without time, accordingly to language set in the locale
	 */
	public static String formatTimestampToDate(Locale locale, Timestamp date) {
		SimpleDateFormat format = new SimpleDateFormat(getDatePattern(), locale);
		format.setTimeZone(TimeZone.getDefault());
		return format.format(date);
	}

	/**
	 * Formats the given time according to users region preferences.
	 *
	 * @param time the time to be formatted.
	 * @return formatted time string.
	 */
	public static String formatSeconds(long time) {
		NumberFormat format = NumberFormat.getNumberInstance(DPASettings.getCurrentSettings().getLocale());
		// A whole number of seconds always shows two decimals, so 5 gives "5.00" in an English
		// locale.
		format.setMaximumFractionDigits(2);
		format.setMinimumFractionDigits(2);
		return format.format(time);
	}

	/**
	 * Obtains pattern from com.evtenia.dpa settings so that UI date is shown
	 * according to user's locale.
	 *
	 * @return Current format pattern
	 */
	private static String getDateTimePattern() {
		DateFormat df = DPASettings.getCurrentSettings().getTimestampFormat();
		// Only a SimpleDateFormat exposes a pattern. Any other DateFormat falls back to the fixed
		// pattern below.
		if (df instanceof SimpleDateFormat) {
			return ((SimpleDateFormat) df).toPattern();
		}
		return "M/d/yyyy HH:mm:ss"; // Default pattern
	}

	/**
	 * Obtains pattern from com.evtenia.dpa settings so that UI date is shown
	 * according to user's locale.
	 *
	 * @return Current format pattern
	 */
	private static String getDatePattern() {
		DateFormat df = DPASettings.getCurrentSettings().getDateFormat();
		// Same fallback as getDateTimePattern, but with the date-only setting.
		if (df instanceof SimpleDateFormat) {
			return ((SimpleDateFormat) df).toPattern();
		}
		return "M/d/yyyy"; // Default datePattern
	}
}

package com.evtenia.dpa;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Fixed formats and the locale for values the server stores or exchanges in a form that does not
 * depend on the user's settings. Formatters are not thread safe, so each call returns a new one.
 */
public class DPAConstants
{
	/**
	 * The locale of stored and exchanged values.
	 */
	public static final Locale DEFAULT_LOCALE = Locale.US;

	private DPAConstants()
	{
	}

	/**
	 * yyyy-MM-dd
	 */
	public static DateFormat getISODateFormatter()
	{
		// With a fixed locale, the output does not change with the server's default locale.
		return new SimpleDateFormat("yyyy-MM-dd", DEFAULT_LOCALE);
	}

	/**
	 * HH:mm:ss
	 */
	public static DateFormat getISOTimeFormatter()
	{
		return new SimpleDateFormat("HH:mm:ss", DEFAULT_LOCALE);
	}

	/**
	 * yyyy-MM-dd HH:mm:ss
	 */
	public static DateFormat getISOTimestampFormatter()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", DEFAULT_LOCALE);
	}

	/**
	 * Whole numbers without grouping separators.
	 */
	public static NumberFormat getDefaultIntegerFormat()
	{
		NumberFormat format = NumberFormat.getIntegerInstance(DEFAULT_LOCALE);
		// Without this, 12345 would be written as "12,345". The integer instance also rounds
		// half-even: 2.5 gives "2".
		format.setGroupingUsed(false);
		return format;
	}

	/**
	 * Decimal numbers with a '.' separator and no grouping separators.
	 */
	public static NumberFormat getDefaultDecimalFormat()
	{
		NumberFormat format = NumberFormat.getNumberInstance(DEFAULT_LOCALE);
		format.setGroupingUsed(false);
		// The default maximum of three would write 0.12345 as "0.123"; this keeps the fraction
		// digits.
		format.setMaximumFractionDigits(340);
		return format;
	}
}

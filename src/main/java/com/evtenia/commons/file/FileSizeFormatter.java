package com.evtenia.commons.file;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Formats a byte count for display in the largest unit that keeps the number at 1 or more:
 * bytes, KB, MB, GB or TB (1 KB = 1024 bytes), with the number written for the locale.
 */
public final class FileSizeFormatter {

	private static final String[] UNITS = { "bytes", "KB", "MB", "GB", "TB" };

	private FileSizeFormatter() {
	}

	/**
	 * @param locale
	 *            the locale of the number, or null for the default locale
	 * @param removeUnitOfMeasure
	 *            true to leave the unit out
	 * @param removeDecimal
	 *            true to round to a whole number instead of showing two decimals
	 */
	public static String format(Locale locale, double size, boolean removeUnitOfMeasure, boolean removeDecimal) {
		return format(locale, size, removeUnitOfMeasure, removeDecimal, false, false);
	}

	public static String format(Locale locale, long size, boolean removeUnitOfMeasure, boolean removeDecimal) {
		return format(locale, (double) size, removeUnitOfMeasure, removeDecimal, false, false);
	}

	/**
	 * @param roundUp
	 *            true to round up rather than to the nearest value
	 */
	public static String format(Locale locale, long size, boolean removeUnitOfMeasure, boolean removeDecimal,
			boolean roundUp) {
		return format(locale, (double) size, removeUnitOfMeasure, removeDecimal, roundUp, false);
	}

	/**
	 * @param showBytes
	 *            true to add the exact byte count in parentheses when a larger unit is used
	 */
	public static String format(Locale locale, long size, boolean removeUnitOfMeasure, boolean removeDecimal,
			boolean roundUp, boolean showBytes) {
		return format(locale, (double) size, removeUnitOfMeasure, removeDecimal, roundUp, showBytes);
	}

	private static String format(Locale locale, double size, boolean removeUnitOfMeasure, boolean removeDecimal,
			boolean roundUp, boolean showBytes) {
		Locale loc = locale == null ? Locale.getDefault() : locale;
		double value = size;
		int unit = 0;
		// Divides while the value reaches 1024, stopping at TB: 1536 gives 1.5 KB, and 2^50 bytes
		// gives 1,024 TB.
		while (Math.abs(value) >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		NumberFormat number = NumberFormat.getNumberInstance(loc);
		// CEILING rounds toward positive infinity, so 1.001 KB shows 1.01 KB.
		number.setRoundingMode(roundUp ? RoundingMode.CEILING : RoundingMode.HALF_UP);
		number.setMinimumFractionDigits(0);
		// Bytes never get decimals, and trailing zeros are dropped, so 1 MB shows rather than 1.00
		// MB.
		number.setMaximumFractionDigits(removeDecimal || unit == 0 ? 0 : 2);
		// The unit is chosen before rounding, so 1,048,575 bytes gives 1,024 KB, not 1 MB.
		StringBuilder sb = new StringBuilder(number.format(value));
		if (!removeUnitOfMeasure) {
			sb.append(' ').append(UNITS[unit]);
		}
		if (showBytes && unit > 0) {
			// The exact byte count, as in 1.5 KB (1,536 bytes) for an English locale.
			sb.append(" (").append(NumberFormat.getIntegerInstance(loc).format(size)).append(' ').append(UNITS[0])
					.append(')');
		}
		return sb.toString();
	}
}

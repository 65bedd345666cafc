package com.evtenia.commons;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * Locale helpers: localized day and month names, and locale codes.
 */
public final class LocalizationUtilities {

	private LocalizationUtilities() {
	}

	/**
	 * Returns the weekday names of the locale, indexed from 1 (Sunday) to 7 (Saturday); index 0
	 * is empty.
	 */
	public static String[] getLocalizedWeekdays(Locale locale) {
		// Indexed by Calendar.SUNDAY to SATURDAY, 1 to 7, which is why index 0 is empty.
		return DateFormatSymbols.getInstance(locale).getWeekdays();
	}

	/**
	 * Returns the month names of the locale, January first.
	 */
	public static String[] getLocalizedMonths(Locale locale) {
		String[] months = DateFormatSymbols.getInstance(locale).getMonths();
		String[] result = new String[12];
		// getMonths has 13 entries, the last empty for a thirteenth month; only January to
		// December are kept.
		System.arraycopy(months, 0, result, 0, 12);
		return result;
	}

	/**
	 * Parses a locale code such as "en", "en_US" or "en-US".
	 *
	 * @throws IllegalArgumentException
	 *             if the code is not a locale
	 */
	public static Locale parseLocale(String code) {
		if (code == null || code.trim().length() == 0) {
			throw new IllegalArgumentException("No locale given");
		}
		// Splits at the first two separators; "en_US_x_y" leaves "x_y" as the third part, which
		// then fails the letter-and-digit check.
		String[] parts = code.trim().split("[_-]", 3);
		for (String part : parts) {
			if (!part.matches("[A-Za-z0-9]+")) {
				throw new IllegalArgumentException("Invalid locale: " + code);
			}
		}
		if (!parts[0].matches("[A-Za-z]{2,3}")) {
			throw new IllegalArgumentException("Invalid locale: " + code);
		}
		switch (parts.length) {
		case 1:
			return new Locale(parts[0]);
		case 2:
			return new Locale(parts[0], parts[1]);
		default:
			return new Locale(parts[0], parts[1], parts[2]);
		}
	}
}

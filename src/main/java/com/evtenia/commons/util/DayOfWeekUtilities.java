package com.evtenia.commons.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Packs a set of days of the week into one int: each day is a bit, Sunday 1 through Saturday 64.
 * The days are exchanged as lists of their bit values in text form, such as ["2", "32"].
 */
public class DayOfWeekUtilities {

	/** The day bits, Sunday through Saturday. */
	private static final int[] DAYS = { 1, 2, 4, 8, 16, 32, 64 };

	/**
	 * Adds up the day bits of the list.
	 */
	public static int encode(List<String> days) {
		int flags = 0;
		if (days != null) {
			for (String day : days) {
				// OR rather than addition, so a repeated day counts once. A non-numeric entry
				// throws NumberFormatException.
				flags |= Integer.parseInt(day.trim());
			}
		}
		return flags;
	}

	/**
	 * Returns the day bits set in the flags, Sunday first.
	 */
	public static List<String> decode(int flags) {
		List<String> days = new ArrayList<String>(DAYS.length);
		for (int day : DAYS) {
			if ((flags & day) != 0) {
				days.add(String.valueOf(day));
			}
		}
		return days;
	}

	/**
	 * Returns every day of the week.
	 */
	public static List<String> getDefaultAvailable() {
		// 127 is all seven bits (1+2+4+8+16+32+64), so the list runs from "1" for Sunday to "64"
		// for Saturday.
		return decode(127);
	}
}

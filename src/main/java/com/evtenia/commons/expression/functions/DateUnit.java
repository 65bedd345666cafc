package com.evtenia.commons.expression.functions;

import java.time.Instant;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

import com.evtenia.commons.expressions.ExpressionException;

/**
 * The units that date functions take, by name (singular or plural, any case).
 */
enum DateUnit {

	/**
	 * Each unit pairs a Calendar field with the ChronoUnit of the same size; WEEK uses
	 * WEEK_OF_YEAR.
	 */
	YEAR(Calendar.YEAR, ChronoUnit.YEARS), MONTH(Calendar.MONTH, ChronoUnit.MONTHS), WEEK(Calendar.WEEK_OF_YEAR, ChronoUnit.WEEKS),
	DAY(Calendar.DAY_OF_MONTH, ChronoUnit.DAYS), HOUR(Calendar.HOUR_OF_DAY, ChronoUnit.HOURS), MINUTE(Calendar.MINUTE,
			ChronoUnit.MINUTES), SECOND(Calendar.SECOND, ChronoUnit.SECONDS), MILLISECOND(Calendar.MILLISECOND, ChronoUnit.MILLIS);

	private final int field;
	private final ChronoUnit unit;

	private DateUnit(int field, ChronoUnit unit) {
		this.field = field;
		this.unit = unit;
	}

	int getField() {
		return field;
	}

	/**
	 * Returns the number of whole units from one date to the other, in the server's time zone.
	 */
	long between(Date start, Date end) {
		// Date-based units count calendar steps in local time, so a daylight-saving day still
		// counts as one day, and the 31st of one month to the 28th of the next is 0 months. The
		// result is negative when end precedes start.
		ZoneId zone = ZoneId.systemDefault();
		return unit.between(Instant.ofEpochMilli(start.getTime()).atZone(zone), Instant.ofEpochMilli(end.getTime()).atZone(zone));
	}

	static DateUnit parse(String function, String name) {
		if (name != null) {
			// Dropping one trailing S lets "Days" and "day" both match DAY; a null name falls
			// through to the error.
			String key = name.trim().toUpperCase();
			if (key.endsWith("S")) {
				key = key.substring(0, key.length() - 1);
			}
			for (DateUnit unit : values()) {
				if (unit.name().equals(key)) {
					return unit;
				}
			}
		}
		throw new ExpressionException(function + ": unknown unit '" + name + "'");
	}
}

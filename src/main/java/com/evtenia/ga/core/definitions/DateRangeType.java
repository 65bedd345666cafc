package com.evtenia.ga.core.definitions;

/**
 * Preset date ranges, relative to today. The days tell the span: 1 is today, -1 yesterday, -N the
 * last N days up to today, 2 tomorrow and N the next N days from today; CUSTOM (0) takes explicit
 * dates. The code is the constant's name, which is also how project attributes and stored
 * settings name a range.
 */
public enum DateRangeType {
	/**
	 * CUSTOM's 0 is also what parseDays(0) returns. Each days value belongs to one constant only,
	 * so parseDays finds at most one.
	 */
	CUSTOM(0, "Custom"),
	TODAY(1, "Today"),
	YESTERDAY(-1, "Yesterday"),
	LAST_7_DAYS(-7, "Last 7 Days"),
	LAST_30_DAYS(-30, "Last 30 Days"),
	LAST_90_DAYS(-90, "Last 90 Days"),
	LAST_180_DAYS(-180, "Last 180 Days"),
	LAST_365_DAYS(-365, "Last 365 Days"),
	TOMORROW(2, "Tomorrow"),
	NEXT_7_DAYS(7, "Next 7 Days"),
	NEXT_30_DAYS(30, "Next 30 Days"),
	NEXT_90_DAYS(90, "Next 90 Days"),
	NEXT_180_DAYS(180, "Next 180 Days"),
	NEXT_365_DAYS(365, "Next 365 Days");

	private int days = 0;
	private String label = null;

	private DateRangeType(int days, String label) {
		this.days = days;
		this.label = label;
	}

	public String getCode() {
		return name();
	}

	public String getLabel() {
		return label;
	}

	public int getDays() {
		return days;
	}

	/**
	 * Matches the code ignoring case.
	 *
	 * @throws IllegalArgumentException if no range has the code
	 */
	public static DateRangeType parse(String code) {
		// A null code matches nothing and so throws like an unknown one. "today" and "TODAY" both
		// give TODAY.
		for (DateRangeType type : values()) {
			if (type.getCode().equalsIgnoreCase(code)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Invalid date range: " + code);
	}

	/**
	 * @return the range with the given days, or null if no preset has them
	 */
	public static DateRangeType parseDays(int days) {
		for (DateRangeType type : values()) {
			if (type.days == days) {
				return type;
			}
		}
		return null;
	}
}

package com.evtenia.dpa.scheduler;

/**
 * The kinds of trigger. The three-character code starts every trigger definition, so the kind of
 * a stored definition is its first three characters.
 */
public enum TriggerType
{
	/**
	 * Each code must be exactly three characters, because parseTriggerDefinition reads the type
	 * from the first three. Codes are stored, so changing one leaves stored triggers unreadable.
	 */
	ONE_TIME("ONE", "One Time"),
	STARTUP("STR", "Startup"),
	MINUTELY("MIN", "Minutely"),
	HOURLY("HRY", "Hourly"),
	DAILY("DLY", "Daily"),
	WEEKLY("WKY", "Weekly"),
	MONTHLY("MON", "Monthly"),
	DAILY_WITH_INTERVAL("DWI", "Daily with Interval");

	private final String code;
	private final String label;

	private TriggerType(String code, String label)
	{
		this.code = code;
		this.label = label;
	}

	public String getCode()
	{
		return code;
	}

	public String getLabel()
	{
		return label;
	}

	/**
	 * The type with this code; an unknown or null code throws IllegalArgumentException.
	 */
	public static TriggerType parse(String code)
	{
		for (TriggerType type : values())
		{
			// The match is case-sensitive, unlike TimeUnit.parse, so "one" is rejected.
			if (type.code.equals(code))
				return type;
		}
		throw new IllegalArgumentException("Invalid trigger type: " + code);
	}
}

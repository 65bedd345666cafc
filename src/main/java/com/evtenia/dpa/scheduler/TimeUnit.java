package com.evtenia.dpa.scheduler;

/**
 * The units that schedule frequencies, repetition durations and delays are given in. The code is
 * the form stored in trigger and repetition definitions.
 */
public enum TimeUnit
{
	/**
	 * Codes are stored in repetition and trigger definitions. Changing one leaves stored
	 * definitions unreadable.
	 */
	SECONDS("S", "Seconds"),
	MINUTES("M", "Minutes"),
	HOURS("H", "Hours"),
	DAYS("D", "Days");

	private final String code;
	private final String label;

	private TimeUnit(String code, String label)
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
	 * The unit with this code (case ignored); an unknown or null code throws
	 * IllegalArgumentException.
	 */
	public static TimeUnit parse(String code)
	{
		for (TimeUnit unit : values())
		{
			// "s" and "S" both read as seconds. A null code matches no unit and throws.
			if (unit.code.equalsIgnoreCase(code))
				return unit;
		}
		throw new IllegalArgumentException("Invalid time unit: " + code);
	}
}

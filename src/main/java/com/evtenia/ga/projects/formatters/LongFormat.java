package com.evtenia.ga.projects.formatters;

import java.util.Locale;

/**
 * Formats BIGINT column values.
 */
public class LongFormat extends NumberFormat
{
	public LongFormat(String pattern, Locale locale)
	{
		super(pattern, locale);
	}

	protected Number convert(Number value)
	{
		return value.longValue();
	}
}

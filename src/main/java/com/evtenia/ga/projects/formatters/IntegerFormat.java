package com.evtenia.ga.projects.formatters;

import java.util.Locale;

/**
 * Formats INTEGER, SMALLINT and TINYINT column values.
 */
public class IntegerFormat extends NumberFormat
{
	public IntegerFormat(String pattern, Locale locale)
	{
		super(pattern, locale);
	}

	protected Number convert(Number value)
	{
		return value.intValue();
	}
}

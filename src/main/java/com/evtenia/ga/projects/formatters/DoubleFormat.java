package com.evtenia.ga.projects.formatters;

import java.util.Locale;

/**
 * Formats DOUBLE and FLOAT column values.
 */
public class DoubleFormat extends NumberFormat
{
	public DoubleFormat(String pattern, Locale locale)
	{
		super(pattern, locale);
	}

	protected Number convert(Number value)
	{
		return value.doubleValue();
	}
}

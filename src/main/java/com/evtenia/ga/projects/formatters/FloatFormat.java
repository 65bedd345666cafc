package com.evtenia.ga.projects.formatters;

import java.util.Locale;

/**
 * Formats REAL column values.
 */
public class FloatFormat extends NumberFormat
{
	public FloatFormat(String pattern, Locale locale)
	{
		super(pattern, locale);
	}

	protected Number convert(Number value)
	{
		return value.floatValue();
	}
}

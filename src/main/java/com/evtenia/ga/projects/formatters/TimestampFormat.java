package com.evtenia.ga.projects.formatters;

import java.util.Locale;

/**
 * Formats TIMESTAMP column values.
 */
public class TimestampFormat extends DateTimeFormat
{
	public TimestampFormat(String pattern, Locale locale)
	{
		super(pattern, locale);
	}
}

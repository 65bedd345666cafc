package com.evtenia.ga.projects.formatters;

import java.util.Locale;

/**
 * Formats TIME column values.
 */
public class TimeFormat extends DateTimeFormat
{
	public TimeFormat(String pattern, Locale locale)
	{
		super(pattern, locale);
	}
}

package com.evtenia.ga.projects.formatters;

import java.util.Locale;

/**
 * Formats DATE column values.
 */
public class DateFormat extends DateTimeFormat
{
	public DateFormat(String pattern, Locale locale)
	{
		super(pattern, locale);
	}
}

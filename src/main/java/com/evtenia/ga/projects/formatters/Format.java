package com.evtenia.ga.projects.formatters;

import java.util.Locale;

/**
 * Turns a column value into text with a user pattern, in a locale.
 */
public abstract class Format
{
	protected final String pattern;
	protected final Locale locale;

	protected Format(String pattern, Locale locale)
	{
		this.pattern = pattern;
		this.locale = locale == null ? Locale.getDefault() : locale;
	}

	public abstract String format(Object value);
}

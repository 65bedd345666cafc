package com.evtenia.ga.projects.formatters;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats dates and times with a java.text.SimpleDateFormat pattern.
 */
abstract class DateTimeFormat extends Format
{
	protected DateTimeFormat(String pattern, Locale locale)
	{
		super(pattern, locale);
	}

	public String format(Object value)
	{
		if (value == null)
			return null;
		if (!(value instanceof Date))
			return value.toString();
		return new SimpleDateFormat(this.pattern, this.locale).format((Date) value);
	}
}

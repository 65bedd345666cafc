package com.evtenia.ga.projects.formatters;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Formats DECIMAL and NUMERIC column values.
 */
public class BigDecimalFormat extends NumberFormat
{
	public BigDecimalFormat(String pattern, Locale locale)
	{
		super(pattern, locale);
	}

	protected Number convert(Number value)
	{
		return value instanceof BigDecimal ? value : new BigDecimal(value.toString());
	}
}

package com.evtenia.ga.projects.formatters;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats numbers with a java.text.DecimalFormat pattern. Text values are read as decimal
 * numbers first.
 */
abstract class NumberFormat extends Format
{
	protected NumberFormat(String pattern, Locale locale)
	{
		super(pattern, locale);
	}

	/**
	 * The value in the number type of the column.
	 */
	protected abstract Number convert(Number value);

	public String format(Object value)
	{
		if (value == null)
			return null;
		Number n = value instanceof Number ? (Number) value : new BigDecimal(value.toString().trim());
		DecimalFormat f = new DecimalFormat(this.pattern, DecimalFormatSymbols.getInstance(this.locale));
		if (n instanceof BigDecimal)
			f.setParseBigDecimal(true);
		return f.format(convert(n));
	}
}

/*
 * Abstract date report whose constructor installs a past-date range input, defaulting to the
 * subclass's getDefaultRange result.
 */
package com.evtenia.ga.report.definition;

import com.evtenia.ga.report.input.ReportInputFieldBuilder;

import java.util.Locale;

public abstract class PastDateReport extends AbstractDateReport
{
	public PastDateReport(Locale locale)
	{
		super(locale);
		
		dateRange = ReportInputFieldBuilder.createPastDateRange(this,getDefaultRange());
	}
}

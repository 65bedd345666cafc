package com.evtenia.ga.report.definition;

import com.evtenia.ga.report.input.ReportInputFieldBuilder;

import java.util.Locale;

/**
 * Abstract class for a report where the date range is for future dates.
 * 
 *
 */
public abstract class FutureDateReport extends AbstractDateReport {

	/**
	 * The range input is built in the base constructor by calling getDefaultRange. Overrides must
	 * therefore return a constant and not depend on subclass fields, which are not yet set.
	 */
	public FutureDateReport(final Locale locale) {
		super(locale);
		dateRange = ReportInputFieldBuilder.createFutureDateRange(this, getDefaultRange());
	}

}

package com.evtenia.ga.report;

/**
 * Layout of a report: the rows only, or the rows under a pie or bar chart of them.
 */
public enum ReportLayoutType {
	/**
	 * Renaming a constant changes the text that name() and valueOf() use.
	 */
	DETAIL,
	PIE_CHART,
	BAR_CHART
}

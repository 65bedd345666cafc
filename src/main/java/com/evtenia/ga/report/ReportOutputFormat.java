package com.evtenia.ga.report;

/**
 * Format a report is exported to.
 */
public enum ReportOutputFormat {
	/**
	 * PDF is the only constant, so every export takes this format.
	 */
	PDF
}

package com.evtenia.ga.report;

/**
 * What a report task does when its output file already exists.
 */
public enum WhenReportFileExists {
	/**
	 * Renaming a constant changes the text that name() and valueOf() use.
	 */
	ERROR,
	RENAME,
	OVERWRITE
}

package com.evtenia.ga.report.definition;

/**
 * How a report column or title value is shown: fixed text, an expression, or an image.
 */
public enum ReportColumnType {
	/**
	 * Renaming a constant changes the text that name() and valueOf() use.
	 */
	TEXT_STATIC,
	TEXT_FIELD,
	IMAGE
}

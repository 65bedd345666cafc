package com.evtenia.ga.report;

/**
 * Kind of a report input field, which decides how the report form shows it.
 */
public enum ReportInputFieldType {
	/**
	 * Renaming a constant changes the text that name() and valueOf() use.
	 */
	STRING,
	INTEGER,
	DATE,
	SELECT_ONE,
	SELECT_ONE_UPDATE,
	MULTIPLE_CHECK,
	CHECKBOX_MENU
}

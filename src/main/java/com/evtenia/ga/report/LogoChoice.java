package com.evtenia.ga.report;

/**
 * Which logo (or footer) a report shows: the product's own, one the user supplies, or none.
 */
public enum LogoChoice {
	/**
	 * Renaming a constant changes the text that name() and valueOf() use.
	 */
	DEFAULT,
	CUSTOM,
	NONE
}

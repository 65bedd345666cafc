package com.evtenia.license.gen2;

/**
 * How a license is kept: a standard license is a file, an online license is renewed through a
 * time-to-live bundle from the license server.
 */
public enum ModeType {
	/**
	 * valueOf() accepts only these names, so renaming one changes what text it parses.
	 */
	STANDARD,
	ONLINE
}

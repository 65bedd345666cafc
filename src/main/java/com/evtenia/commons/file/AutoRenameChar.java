package com.evtenia.commons.file;

/**
 * The text put between a file name and its counter when a file is renamed to avoid a clash, as
 * in "report_2.txt".
 */
public final class AutoRenameChar {

	/**
	 * splitName also parses counters with it, so a change stops existing counters being
	 * recognised.
	 */
	private static final String DELIMITER = "_";

	private AutoRenameChar() {
	}

	public static String getDelimiter() {
		return DELIMITER;
	}
}

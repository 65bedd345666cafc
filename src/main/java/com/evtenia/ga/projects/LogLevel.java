package com.evtenia.ga.projects;

/**
 * How much a project component writes to the job log. The order matters: callers compare with
 * compareTo, so a level logs everything of the levels before it.
 */
public enum LogLevel
{
	SILENT, NORMAL, VERBOSE, DEBUG;

	/**
	 * Parses an attribute value such as "verbose", ignoring case and surrounding blanks.
	 */
	public static LogLevel parse(String value)
	{
		if (value == null)
			throw new IllegalArgumentException("Invalid log level: null");
		// For example, " Verbose " parses to VERBOSE. An unknown name throws
		// IllegalArgumentException from valueOf, the same type as the null case.
		return LogLevel.valueOf(value.trim().toUpperCase());
	}
}

package com.evtenia.dpa.logging;

import java.text.DateFormat;

/**
 * Turns log messages into the lines of a log file, with what the file starts and ends with.
 */
public interface Formatter
{
	/**
	 * The first line of the file, or null for none.
	 */
	public String getHeader();

	/**
	 * The last line of the file, or null for none.
	 */
	public String getFooter();

	/**
	 * One message as one line of the file; times are written with the format last set.
	 */
	public String format(LogMessage message);

	/**
	 * Stands for a blank line in the file's own markup.
	 */
	public String getEmptyLine();

	/**
	 * How the times of messages are written.
	 */
	public void setDateFormat(DateFormat dateFormat);
}

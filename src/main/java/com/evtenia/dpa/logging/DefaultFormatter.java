package com.evtenia.dpa.logging;

import com.evtenia.dpa.DPAConstants;

import java.text.DateFormat;
import java.util.Date;

/**
 * Plain text lines: the time, the level and the message, e.g.
 * "2024-01-05 10:15:00 INFO Job started".
 */
public class DefaultFormatter implements Formatter
{
	/**
	 * DateFormat is not safe to share between threads, hence format and setDateFormat lock this
	 * formatter.
	 */
	private DateFormat dateFormat = DPAConstants.getISOTimestampFormatter();

	public String getHeader()
	{
		// Null: no header line or footer line is written.
		return null;
	}

	public String getFooter()
	{
		return null;
	}

	public synchronized String format(LogMessage message)
	{
		// The timestamp is taken as milliseconds since the epoch.
		return dateFormat.format(new Date(message.getTimestamp())) + " " + message.getType() + " " + message.getMessage();
	}

	public String getEmptyLine()
	{
		return "";
	}

	public synchronized void setDateFormat(DateFormat dateFormat)
	{
		this.dateFormat = dateFormat;
	}
}

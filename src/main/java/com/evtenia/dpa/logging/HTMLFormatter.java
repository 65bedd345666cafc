package com.evtenia.dpa.logging;

import com.evtenia.dpa.DPAConstants;

import java.text.DateFormat;
import java.util.Date;

/**
 * An HTML page with one table row per message (time, level, message); the level is the row's
 * class, so errors and warnings stand out.
 */
public class HTMLFormatter implements Formatter
{
	/**
	 * Read by format and replaced by setDateFormat, so both are synchronized: a DateFormat is not
	 * safe to share between threads unguarded.
	 */
	private DateFormat dateFormat = DPAConstants.getISOTimestampFormatter();

	public String getHeader()
	{
		return "<html><head><meta charset=\"UTF-8\"><style>"
			+ "body{font-family:sans-serif;font-size:12px}td{padding:2px 6px;vertical-align:top}"
			+ "tr.ERROR td{color:#c00000}tr.WARN td{color:#a06000}tr.DEBUG td{color:#707070}"
			+ "</style></head><body><table>";
	}

	public String getFooter()
	{
		return "</table></body></html>";
	}

	public synchronized String format(LogMessage message)
	{
		// The level name is also the row's class, which matches the tr.ERROR, tr.WARN and tr.DEBUG
		// rules of the header. Only the message text is escaped; the level is an enum name.
		return "<tr class=\"" + message.getType() + "\"><td>" + dateFormat.format(new Date(message.getTimestamp())) + "</td><td>"
			+ message.getType() + "</td><td>" + escape(message.getMessage()) + "</td></tr>";
	}

	public String getEmptyLine()
	{
		return "<tr><td colspan=\"3\">&nbsp;</td></tr>";
	}

	public synchronized void setDateFormat(DateFormat dateFormat)
	{
		this.dateFormat = dateFormat;
	}

	private static String escape(String text)
	{
		// A null message gives an empty cell.
		if (text == null)
			return "";
		StringBuilder escaped = new StringBuilder(text.length());
		for (char c : text.toCharArray())
		{
			switch (c)
			{
				case '<':
					escaped.append("&lt;");
					break;
				case '>':
					escaped.append("&gt;");
					break;
				case '&':
					escaped.append("&amp;");
					break;
				case '"':
					escaped.append("&quot;");
					break;
				// Newlines become line breaks so a multi-line message, such as one with a stack
				// trace, keeps its layout in the cell.
				case '\n':
					escaped.append("<br/>");
					break;
				default:
					escaped.append(c);
			}
		}
		return escaped.toString();
	}
}

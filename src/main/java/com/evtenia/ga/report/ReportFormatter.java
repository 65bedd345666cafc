/*
 * Static helpers that turn epoch-millisecond values into text using the current settings:
 * timestamp and date use the configured formats, and filesize uses the configured locale. The
 * string constants name these three formats and this class.
 */
package com.evtenia.ga.report;

import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.dpa.DPASettings;

public class ReportFormatter {

	public static final String CLASS_LOCATION = "com.evtenia.ga.report.ReportFormatter";	
	public static final String FORMAT_TIMESTAMP = "timestamp";
	public static final String FORMAT_FILESIZE = "filesize";
	public static final String FORMAT_DATE = "date";
	
	public static String timestamp(long date)
	{
		return DPASettings.getCurrentSettings().getTimestampFormat().format(date);
	}
	
	public static String filesize(long fileSize)
	{
		return FileSizeFormatter.format(DPASettings.getCurrentSettings().getLocale(), fileSize, false, true);
	}
	
	public static String date(long date)
	{
		return DPASettings.getCurrentSettings().getDateFormat().format(date);
	}	
}

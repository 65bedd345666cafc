package com.evtenia.ga.ui.admin.format;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.util.SystemInfo;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Perform the formatting that is currently required by the system.
 */
public class Formatter {
	/**
	 * This is the locale that is used when formatting Dates and Timestamps. This is taken from
	 * SystemInfo.getAdminInterfaceLocale.
	 */
	private Locale locale = null;
	
	/**
	 * The TimeZone that will be used when formatting a given timestamp. This is the
	 * default time zone of the system.
	 */
	private TimeZone timeZone = null;
	
	/**
	 * The format pattern to be used and retrieved from the system defaults settings
	 */
	private String pattern = "M/d/yyyy HH:mm:ss";
	
	/**
	 * The format that is used to return a formatted date
	 */
	private SimpleDateFormat formatter = null;
	
	public Formatter() {
		super();

		//Setup the locale and timezones
		this.locale = SystemInfo.getAdminInterfaceLocale();
		// The time zone is read once at construction; a later change of the JVM default does not
		// affect an existing instance.
		this.timeZone = TimeZone.getDefault();

		// Get the pattern from the timestamp
		DateFormat dateTimeFormat = DPASettings.getCurrentSettings().getTimestampFormat();

		// Check if we have a SimpleDateFormat
		if (dateTimeFormat instanceof SimpleDateFormat) {
			// Only a SimpleDateFormat exposes its pattern; any other DateFormat leaves the
			// M/d/yyyy HH:mm:ss default, giving e.g. 3/7/2024 14:05:09.
			this.pattern = ((SimpleDateFormat)dateTimeFormat).toPattern();
		}

		// Initialize the SimpleDateFormat
		formatter = new SimpleDateFormat(this.pattern, this.locale);
		// One SimpleDateFormat serves every call; SimpleDateFormat is not thread safe, so an
		// instance should not be shared across threads.
		formatter.setTimeZone(this.timeZone);
	}
	
	/**
	 * Format a timestamp and return a string of the formatted timestamp
	 * 
	 * @param timestamp
	 * @return			String representation
	 */
	public String formatTimestamp(Timestamp timestamp) {
		return formatter.format(timestamp);
	}

	/**
	 * Format a date and return a string of the formatted date
	 * 
	 * @param date		Date to format
	 * @return			String representation
	 */
	public String formatDate(Date date) {
		return formatter.format(date);
	}

	/**
	 * Format a date and return a string of the formatted long regarded as a date
	 * 
	 * @param dateTime		Long representation of the date time
	 * @return				String representation
	 */
	public String formatDate(Long dateTime) {
		// Format accepts a Number as milliseconds since the epoch; a null value makes it throw
		// IllegalArgumentException.
		return formatter.format(dateTime);
	}
}

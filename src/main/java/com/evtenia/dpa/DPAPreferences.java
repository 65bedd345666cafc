package com.evtenia.dpa;

import org.apache.commons.lang3.time.FastDateFormat;

/**
 * Display formats shared by the administration pages. The formatters are thread safe, so one
 * instance of each serves every caller.
 */
public class DPAPreferences
{
	/**
	 * Uses the default time zone and locale in effect when the class loads.
	 */
	public static final FastDateFormat DATE_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd");

	public static final FastDateFormat DATE_TIME_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");

	private DPAPreferences()
	{
	}
}

package com.evtenia.ga.projects;

import java.util.Locale;

/**
 * Defaults for formatting data values written by tasks.
 */
public class DataFormatConstants
{
	/** Numbers and dates are written in the US English form unless a task names a locale. */
	public static final Locale DEFAULT_LOCALE = Locale.US;

	/**
	 * Holds only constants and is never instantiated.
	 */
	private DataFormatConstants()
	{
	}
}

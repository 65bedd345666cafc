package com.evtenia.ga.core.jobqueue;

import com.evtenia.dpa.DPASettings;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A helper class for getting messages from a specific resource bundle.
 */
public class JobQueueSystemMessages
{
	/**
	 * Gets a string for the given key from the JobQueue's resource bundle.
	 *
	 * @param key
	 *            the key for the desired string.
	 * @return the string for the given key.
	 */
	public static String getString(String key)
	{
		// Uses the system log locale rather than a user locale, so these strings suit server-side
		// logging; a missing key throws.
		return getBundle(DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}

	/**
	 * Returns the JobQueue's resource bundle.
	 *
	 * @param locale
	 *            a locale.
	 * @return the resource bundle for the locale.
	 */
	private static ResourceBundle getBundle(Locale locale)
	{
		return ResourceBundle.getBundle("com.evtenia.ga.core.job.queue.JobQueueSystemMessages", locale);
	}
}

package com.evtenia.dpa.scheduler;

import com.evtenia.dpa.DPASettings;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Strings of the scheduler, from the com.evtenia.dpa.scheduler.SchedulerMessages bundle: system
 * strings in the system log language, UI strings in the language asked for.
 */
public class SchedulerMessages
{
	private static final String BUNDLE = "com.evtenia.dpa.scheduler.SchedulerMessages";

	public static String getSystemString(String key)
	{
		// The locale is read from the settings on each call, so a change of the system log
		// language applies to the next message. A missing key throws MissingResourceException.
		return ResourceBundle.getBundle(BUNDLE, DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}

	public static String getUIString(String key, Locale locale)
	{
		// The bundle is looked up in the caller's locale. A missing key throws
		// MissingResourceException.
		return ResourceBundle.getBundle(BUNDLE, locale).getString(key);
	}

	/**
	 * The message for a value of the named attribute that is not an identifier (key
	 * error.invalidIdentifier, the attribute name as argument 0).
	 */
	public static String getInvalidIdentifierErrorString(String attributeName)
	{
		return MessageFormat.format(getSystemString("error.invalidIdentifier"), attributeName);
	}
}

package com.evtenia.ga.core.auth;

import com.evtenia.dpa.DPASettings;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Looks up authentication messages for the system log and the UI
 */
public class AuthenticationSystemMessages
{	
	/**
	 * A single bundle serves both the system log and the UI; only the locale differs.
	 */
	private static final String BUNDLE = "com.evtenia.ga.core.message.auth.AuthenticationSystemMessages";
	
	/**
	 * Returns a system string in the system log locale.
	 * @param key
	 * @return The value of the key
	 */
	public static String getSystemString(String key)
	{
		// The locale is read from the current settings on every call, so a change to the log
		// locale applies immediately.
		return ResourceBundle.getBundle(AuthenticationSystemMessages.BUNDLE, DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}
	
	/**
	 * Returns a UI string.  These are translated based on the supplied locale
	 * @param key
	 * @param locale
	 * @return The value of the key
	 */
	public static String getUIString(String key, Locale locale)
	{
		return ResourceBundle.getBundle(AuthenticationSystemMessages.BUNDLE, locale).getString(key);
	}
}

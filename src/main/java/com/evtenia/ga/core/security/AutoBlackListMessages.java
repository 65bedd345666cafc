/*
 * Resolves localized message text from one resource bundle, using either the system log locale
 * from current settings or a locale the caller passes for UI text.
 */
package com.evtenia.ga.core.security;

import com.evtenia.dpa.DPASettings;

import java.util.Locale;
import java.util.ResourceBundle;

public class AutoBlackListMessages
{
	public static final String MESSAGE_FILE = "com.evtenia.ga.core.security.AutoBlackListCoreMessages";
	
	public static String getSystemString(String key)
	{
		ResourceBundle bundle = ResourceBundle.getBundle(AutoBlackListMessages.MESSAGE_FILE,DPASettings.getCurrentSettings().getSystemLogLocale());
		// Throws MissingResourceException when the key is absent from the bundle.
		return bundle.getString(key);
	}
	
	public static String getUIString(String key,Locale locale)
	{
		ResourceBundle bundle = ResourceBundle.getBundle(AutoBlackListMessages.MESSAGE_FILE,locale);
		return bundle.getString(key);
	}
}

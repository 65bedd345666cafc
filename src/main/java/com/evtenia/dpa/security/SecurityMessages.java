/*
 * Looks up message text from one resource bundle. getSystemString uses the system log locale from
 * the current settings, for log lines and server messages. getUIString uses the locale the caller
 * passes. A missing key makes ResourceBundle.getString throw MissingResourceException.
 */
package com.evtenia.dpa.security;

import com.evtenia.dpa.DPASettings;

import java.util.Locale;
import java.util.ResourceBundle;

public class SecurityMessages {

	private static final String BUNDLE = "com.evtenia.dpa.security.SecurityMessages";

	public static String getSystemString(String key) {
		ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE, DPASettings.getCurrentSettings().getSystemLogLocale());
		return bundle.getString(key);
	}

	public static String getUIString(String key, Locale locale) {
		ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE, locale);
		return bundle.getString(key);
	}
}

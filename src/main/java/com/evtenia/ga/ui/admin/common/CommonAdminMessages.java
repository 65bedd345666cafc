package com.evtenia.ga.ui.admin.common;

import com.evtenia.dpa.DPASettings;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Looks up strings shared by many admin pages (languages, common labels and errors), either in the
 * system log locale or in a given UI locale; a missing key makes ResourceBundle throw.
 */
public class CommonAdminMessages
{
	private static final String BUNDLE = "com.evtenia.ga.ui.admin.common.CommonAdmin";

	public static String getSystemString(String key) {
		// Uses the system log locale from the current settings, not a user's UI locale.
		return getUIString(key, DPASettings.getCurrentSettings().getSystemLogLocale());
	}

	public static String getUIString(String key, Locale locale) {
		// ResourceBundle falls back to less specific locale files and then the default one when
		// the locale has no file.
		return ResourceBundle.getBundle(BUNDLE, locale).getString(key);
	}
}

/*
 * Looks up localized strings from one resource bundle, either in the configured system log locale
 * or in a locale the caller passes.
 */
package com.evtenia.dpa.j2ee.forms.dbconfig;

import com.evtenia.dpa.DPASettings;

import java.util.Locale;
import java.util.ResourceBundle;

public class DatabaseConfigMessages {

	private static final String BUNDLE = "com.evtenia.ga.ui.admin.dbconfig.DatabaseConfiguration";

	/**
	 * An unknown key throws MissingResourceException.
	 */
	public static String getSystemString(String key) {
		return ResourceBundle.getBundle(BUNDLE, DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}

	public static String getUIString(String key, Locale locale) {
		return ResourceBundle.getBundle(BUNDLE, locale).getString(key);
	}

}

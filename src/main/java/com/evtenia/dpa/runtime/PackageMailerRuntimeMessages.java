/*
 * Looks up texts in the PackageMailerRuntimeMessages bundle. getSystemString uses the system log
 * locale from the current DPASettings, while getUIString uses the locale the caller passes.
 */
package com.evtenia.dpa.runtime;

import com.evtenia.dpa.DPASettings;

import java.util.Locale;
import java.util.ResourceBundle;

public class PackageMailerRuntimeMessages {

	private static final String BUNDLE = "com.evtenia.dpa.runtime.PackageMailerRuntimeMessages";

	public static String getSystemString(String key) {

		Locale locale = DPASettings.getCurrentSettings().getSystemLogLocale();

		return ResourceBundle.getBundle(BUNDLE, locale).getString(key);
	}

	public static String getUIString(String key, Locale locale) {

		return ResourceBundle.getBundle(BUNDLE, locale).getString(key);
	}
}

/*
 * Looks up localized strings in one resource bundle, either in the system log locale from the
 * current settings or in a locale the caller supplies.
 */
package com.evtenia.ga.core.pesit;

import com.evtenia.dpa.DPASettings;

import java.util.Locale;
import java.util.ResourceBundle;

public class FileTemplateMessages {
	
	public final static String BUNDLE = "com.evtenia.ga.ui.admin.pesit.FileTemplateMessages";

	public static String getSystemString(String key) {
		return ResourceBundle.getBundle(BUNDLE, DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}
	
	public static String getUIString(String key, Locale locale) {
		return ResourceBundle.getBundle(BUNDLE, locale).getString(key);
		
	}

}

/*
 * Looks up Secure Forms text by key in one resource bundle, either in the system log locale or in
 * a locale the caller supplies for the UI.
 */
package com.evtenia.ga.core.secureform;

import com.evtenia.dpa.DPASettings;

import java.util.Locale;
import java.util.ResourceBundle;

public class SecureFormsMessages {
	public static final String SECURE_FORMS_BUNDLE = "com.evtenia.ga.ui.admin.secureform.SecureForms";
	public static String getSystemString(String key) {
		return ResourceBundle.getBundle(SECURE_FORMS_BUNDLE,DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}

	public static String getUIString(String key,Locale locale) {
		return ResourceBundle.getBundle(SECURE_FORMS_BUNDLE,locale).getString(key);
	}
}

/*
 * Looks up login response texts in one resource bundle, either in the system log locale from the
 * current settings or in a locale given by the caller.
 */
package com.evtenia.dpa.security;

import com.evtenia.dpa.DPASettings;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Gestione delle stringhe di risposta del modulo di login 
 */
public class LoginMessages {
	public static final String MESSAGE_FILE = "com.evtenia.ga.core.message.login.LoginMessages";

	public static String getSystemString(String key) {
		ResourceBundle r = ResourceBundle.getBundle(MESSAGE_FILE, 
				DPASettings.getCurrentSettings().getSystemLogLocale());		
		// A missing key makes getString throw MissingResourceException rather than return null.
		return r.getString(key);
	}

	public static String getUIString(String key, Locale locale) {
		ResourceBundle r = ResourceBundle.getBundle(MESSAGE_FILE, locale);
		return r.getString(key);
	}
}

package com.evtenia.ga.core.godrive.email;

import com.evtenia.dpa.DPASettings;

import java.util.ResourceBundle;

/**
 * Looks up the messages of the GoDrive email notification engine, in the system log locale.
 */
public class EmailNotificationMessages {

	public static final String MESSAGE_FILE = "com.evtenia.ga.core.godrive.email.EmailNotificationMessages";

	public static String getSystemString(String key) {
		// Needs the current settings to be loaded. A missing key throws MissingResourceException.
		return ResourceBundle.getBundle(MESSAGE_FILE, DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}
}

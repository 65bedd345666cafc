package com.evtenia.startup;

import com.evtenia.dpa.DPASettings;

import java.util.ResourceBundle;

/**
 * Messages written to the system log while the server starts and stops.
 */
public class StartupMessages {
	private static final String BUNDLE = "com.evtenia.startup.StartupMessages";

	private StartupMessages() {
	}

	/**
	 * A string in the system log locale.
	 */
	public static String getString(String key) {
		// The bundle is looked up on every call, so a changed system log locale applies at once. A
		// missing key throws MissingResourceException.
		return ResourceBundle.getBundle(BUNDLE, DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}
}

/*
 * Reads device system message text from the DeviceSystemMessages resource bundle, using either the
 * admin interface locale or a locale the caller supplies. A missing key surfaces as
 * ResourceBundle's MissingResourceException.
 */
package com.evtenia.ga.core.godrive.device;

import com.evtenia.dpa.util.SystemInfo;

import java.util.Locale;
import java.util.ResourceBundle;

public class DeviceSystemMessages {
	/**
	 * Holds the same bundle name that both methods pass as a literal.
	 */
	public static final String MESSAGE_FILE = "com.evtenia.ga.core.message.device.DeviceSystemMessages";

	/**
	 * Resolves against SystemInfo.getAdminInterfaceLocale(), so the language follows that setting.
	 */
	public static String getEnglishString(String key) {
		return ResourceBundle.getBundle(
				"com.evtenia.ga.core.message.device.DeviceSystemMessages",
				SystemInfo.getAdminInterfaceLocale()).getString(key);
	}

	public static String getLocalizedString(Locale locale, String key) {
		return ResourceBundle.getBundle(
				"com.evtenia.ga.core.message.device.DeviceSystemMessages",
				locale).getString(key);
	}
}

/*
 * Reads strings from one resource bundle, either for a given locale or for the system log locale
 * in the current settings. A missing key throws MissingResourceException.
 */
package com.evtenia.ga.core.addon;

import com.evtenia.dpa.DPASettings;

import java.util.Locale;
import java.util.ResourceBundle;

public class AddonMessages
{
	public static final String MESSAGE_FILE = "com.evtenia.ga.ui.admin.addon.AddonMessages";

	public static String getLocalizedString(Locale locale, String key)
	{
		return ResourceBundle.getBundle(MESSAGE_FILE, locale).getString(key);
	}

	public static String getSystemString(String key)
	{
		Locale locale = DPASettings.getCurrentSettings().getSystemLogLocale();
		return ResourceBundle.getBundle(MESSAGE_FILE, locale).getString(key);
	}

}

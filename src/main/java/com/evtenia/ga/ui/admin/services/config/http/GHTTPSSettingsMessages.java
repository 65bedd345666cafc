/*
 * Looks up localized strings in the GHTTPSSettings resource bundle: getSystemString uses the
 * configured system log locale, getUIString a locale supplied by the caller.
 */
package com.evtenia.ga.ui.admin.services.config.http;

import com.evtenia.dpa.DPASettings;

import java.util.Locale;
import java.util.ResourceBundle;

public class GHTTPSSettingsMessages
{

	public static String getSystemString(String key)
	{
		return getUIString(key, DPASettings
				.getCurrentSettings().getSystemLogLocale());
	}

	public static String getUIString(String key, Locale loc)
	{
		// ResourceBundle throws MissingResourceException when the bundle or the key cannot be
		// found.
		return ResourceBundle.getBundle(
				"com.evtenia.ga.ui.admin.services.GHTTPSSettings", loc)
				.getString(key);
	}

}

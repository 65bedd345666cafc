/*
 * Looks up gateway message strings in one resource bundle, using either the system log locale from
 * current settings or a caller-given locale.
 */
package com.evtenia.ga.core.gateway;

import com.evtenia.dpa.DPASettings;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Wraps gateway messages bundle
 */
public class GatewayMessages
{
	public static final String BUNDLE = "com.evtenia.ga.ui.admin.gateway.GatewayMessages";
	
	public static String getSystemString(String key)
	{
		// A missing key makes getString throw MissingResourceException.
		return ResourceBundle.getBundle(BUNDLE, DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}
	
	public static String getUIString(String key, Locale locale)
	{
		return ResourceBundle.getBundle(BUNDLE, locale).getString(key);
	}
}

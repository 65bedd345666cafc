/*
 * Looks up localized audit log strings in one resource bundle, using either the locale configured
 * for system logs or a locale the caller passes in.
 */
package com.evtenia.ga.core.auditlog.godrive;

import com.evtenia.dpa.DPASettings;

import java.util.Locale;
import java.util.ResourceBundle;

public class AuditLogMessages
{
	private static final String BUNDLE = "com.evtenia.ga.core.auditlog.AuditLog";

	/*******************************
	 * Static Methods
	 ******************************/

	public static String getSystemString(String key)
	{
		// ResourceBundle.getString throws MissingResourceException for a key the bundle lacks.
		return ResourceBundle.getBundle(BUNDLE, DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}

	public static String getUIString(String key, Locale locale)
	{
		return ResourceBundle.getBundle(BUNDLE, locale).getString(key);
	}
}

/*
 * Looks up SAML message texts in a resource bundle chosen by the system log locale of the current
 * settings on each call.
 */
package com.evtenia.ga.core.saml;

import com.evtenia.dpa.DPASettings;

import java.util.Locale;
import java.util.ResourceBundle;

public class SAMLSystemMessages
{
	public static String getString(String key)
	{
		return getBundle(DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}

	private static ResourceBundle getBundle(Locale locale)
	{
		return ResourceBundle.getBundle("com.evtenia.ga.core.message.saml.SAMLSystemMessages",locale);
	}
}

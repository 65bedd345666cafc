package com.evtenia.ga.core.ws;

import com.evtenia.dpa.DPASettings;

import java.util.ResourceBundle;

/**
 * Text of the SOAP services' messages, in the system log locale.
 */
public class SOAPMessages
{
	public static final String MESSAGE_FILE = "com.evtenia.ga.core.ws.SOAPMessages";

	public static String getString(String key)
	{
		// The bundle and locale are looked up on every call, and ResourceBundle caches the loaded
		// bundles.
		return ResourceBundle.getBundle(MESSAGE_FILE, DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}
}

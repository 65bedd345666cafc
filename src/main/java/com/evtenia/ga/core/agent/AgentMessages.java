/*
 * Looks up agent message strings from one resource bundle, in either the system log locale or a
 * caller-given UI locale.
 */
package com.evtenia.ga.core.agent;

import com.evtenia.dpa.DPASettings;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Provides access to string elements for Agents.
 *
 */
public class AgentMessages {
	private static final String BUNDLE = "com.evtenia.ga.ui.admin.agent.AgentMessages";
	
	public static String getSystemString(String key) {
		// The locale is read from the current settings on each call. ResourceBundle.getString
		// throws MissingResourceException for an unknown key.
		return ResourceBundle.getBundle(BUNDLE, DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}
	
	public static String getUIString(String key, Locale uiLocale) {
		return ResourceBundle.getBundle(BUNDLE, uiLocale).getString(key);
	}

}

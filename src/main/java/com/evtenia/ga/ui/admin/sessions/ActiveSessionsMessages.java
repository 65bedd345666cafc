/*
 * Looks up texts in the ActiveSessions resource bundle, either in the configured system log locale
 * for log messages or in a locale given by the caller for the UI.
 */
package com.evtenia.ga.ui.admin.sessions;

import com.evtenia.dpa.DPASettings;

import java.util.Locale;
import java.util.ResourceBundle;

public class ActiveSessionsMessages 
{
	private static final String BUNDLE = "com.evtenia.ga.ui.admin.sessions.ActiveSessions";
	
	public ActiveSessionsMessages() {}
	
	public static String getSystemString(String key) {		
		return ResourceBundle.getBundle(BUNDLE, 
			DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}
	
	public static String getUIString(String key, Locale l) {		
		return ResourceBundle.getBundle(BUNDLE, l).getString(key);
	}
}

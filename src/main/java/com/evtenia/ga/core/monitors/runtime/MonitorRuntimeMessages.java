/*
 * Looks up monitor runtime message text in one resource bundle, using the system log locale for
 * system messages and a caller's locale for user interface messages.
 */
package com.evtenia.ga.core.monitors.runtime;

import com.evtenia.dpa.DPASettings;

import java.util.Locale;
import java.util.ResourceBundle;

public class MonitorRuntimeMessages {
	
	private static final String BUNDLE = "com.evtenia.dpa.monitors.runtime.MonitorRuntimeMessages";
	
	public static String getSystemString(String key) {
        ResourceBundle systemBundle = ResourceBundle.getBundle(BUNDLE, DPASettings.getCurrentSettings().getSystemLogLocale());

        // ResourceBundle.getString throws MissingResourceException for an unknown key.
        return systemBundle.getString(key);
	}
    
    public static String getUIString(String key, Locale uiLocale) {
        ResourceBundle UIBundle = ResourceBundle.getBundle(BUNDLE, uiLocale);

        return UIBundle.getString(key);
    }	
}

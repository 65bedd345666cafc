/*
 * Looks up messages in one resource bundle, in either the system log locale or a locale the caller
 * chooses.
 */
package com.evtenia.ga.projects.runtime;

import com.evtenia.dpa.DPASettings;

import java.util.Locale;
import java.util.ResourceBundle;

public class RuntimeMessages 
{
	private static final String BUNDLE="com.evtenia.dpa.runtime.RuntimeMessages";

    public static String getSystemString(String key)
	{
    	// The locale is read from the current settings on every call, so a change to the system
    	// log locale applies to the next message.
    	DPASettings settings=DPASettings.getCurrentSettings();
    	ResourceBundle bundle=ResourceBundle.getBundle(BUNDLE, settings.getSystemLogLocale());
		// ResourceBundle.getString throws MissingResourceException for an unknown key.
		return(bundle.getString(key));
	}
    
    public static String getUIString(String key,Locale locale)
    {
    	ResourceBundle bundle=ResourceBundle.getBundle(BUNDLE,locale);
    	return(bundle.getString(key));
    }
}

/*
 * Looks up localized strings in the System resource bundle, either for a given locale or for the
 * system log locale; an unknown id throws MissingResourceException.
 */
package com.evtenia.ga.core.system;

import com.evtenia.dpa.DPASettings;

import java.util.Locale;
import java.util.ResourceBundle;

public class SystemMessages {

	public static String getSystemString(String id){
		return getUIString(id, DPASettings.getCurrentSettings().getSystemLogLocale());
	}
	
	public static String getUIString(String id,Locale locale){
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.System", locale).getString(id);
	}	
}

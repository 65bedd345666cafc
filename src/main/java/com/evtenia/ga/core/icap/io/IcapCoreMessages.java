/*
 * Looks up message strings in one resource bundle, either in the system log locale from the
 * current settings or in a locale the caller passes; ResourceBundle.getString throws
 * MissingResourceException for an unknown key.
 */
package com.evtenia.ga.core.icap.io;

import com.evtenia.dpa.DPASettings;

import java.util.Locale;
import java.util.ResourceBundle;

public class IcapCoreMessages {
	
	public static final String BUNDLE="com.evtenia.ga.core.icap.IcapCoreMessages";
	
	public static String getSystemString(String key) {
		ResourceBundle bundle=ResourceBundle.getBundle(
				BUNDLE,DPASettings.getCurrentSettings().getSystemLogLocale());
		return bundle.getString(key);
	}
	
	public static String getLocalizedString(Locale locale,String key) {
		ResourceBundle bundle=ResourceBundle.getBundle(
				BUNDLE,locale);
		return bundle.getString(key);
	}

}

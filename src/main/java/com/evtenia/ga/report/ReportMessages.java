/*
 * Returns the common report bundle string for a key and locale, and a missing key throws
 * MissingResourceException.
 */
package com.evtenia.ga.report;

import java.util.Locale;
import java.util.ResourceBundle;

public class ReportMessages {

	public static String getBundleString(String key, Locale locale)
	{
		ResourceBundle b = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.reports.ReportCommon", locale);
		
		return b.getString(key);
	}	
}

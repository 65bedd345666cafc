/*
 * Looks up keys in the IcapSettings resource bundle, either in the system log locale or in the
 * admin's current UI language.
 */
package com.evtenia.ga.ui.admin.icap;

import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.util.ResourceBundle;

public class IcapUIMessages
{	
	public static final String BUNDLE = "com.evtenia.ga.ui.admin.IcapSettings";
	
	public static String getSystemString(String key) 
	{
		return ResourceBundle.getBundle(BUNDLE, DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}
	
	public static String getUIString(String key) 
	{
		return ResourceBundle.getBundle(BUNDLE, AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}

}

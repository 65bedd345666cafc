/*
 * Reads localized user messages from one resource bundle, using the admin interface locale or a
 * given one.
 */
package com.evtenia.ga.core.user;

import com.evtenia.dpa.util.SystemInfo;

import java.util.Locale;
import java.util.ResourceBundle;

public class UserSystemMessages
{
	public static final String MESSAGE_FILE = "com.evtenia.ga.core.user.UserSystemMessages";
	
    /**
     * ResourceBundle throws MissingResourceException when the key or bundle is absent.
     */
    public static String getBundleString(String keyname)
	{
		return ResourceBundle.getBundle(MESSAGE_FILE,SystemInfo.getAdminInterfaceLocale()).getString(keyname);
	}
    
    public static String getBundleString(String keyname,Locale locale)
	{
		return ResourceBundle.getBundle(MESSAGE_FILE,locale).getString(keyname);
	}
}

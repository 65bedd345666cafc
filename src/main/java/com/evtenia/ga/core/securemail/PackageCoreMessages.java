/*
 * Returns localized strings from the PackageCoreMessages bundle in the admin interface locale, and
 * an unknown key throws MissingResourceException.
 */
package com.evtenia.ga.core.securemail;

import com.evtenia.dpa.util.SystemInfo;

import java.util.ResourceBundle;

public class PackageCoreMessages {

	public final static String MESSAGE_FILE = "com.evtenia.ga.core.packages.PackageCoreMessages";
	
	public static String getBundleString(String key) {
        return (ResourceBundle.getBundle(MESSAGE_FILE, SystemInfo.getAdminInterfaceLocale())).getString(key);
    }
}

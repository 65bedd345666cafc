/*
 * Looks up strings in the HS1 admin resource bundle, in the system log locale for getSystemString
 * and in the admin's current UI language for getUIString; a missing key raises
 * MissingResourceException.
 */
package com.evtenia.ga.ui.admin.hs1;

import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.util.ResourceBundle;

public class HS1AdminUIMessages {
    public static final String BUNDLE = "com.evtenia.ga.ui.admin.hs1.HS1AdminUIMessages";
    
    public static String getSystemString(String key) {
        return ResourceBundle.getBundle(BUNDLE, DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
    }
    
    public static String getUIString(String key) {
        return ResourceBundle.getBundle(BUNDLE, AdminClientUIUtilities.getCurrentLanguage()).getString(key);
    }
}

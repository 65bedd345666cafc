/*
 * Looks up strings in the SqlWizard resource bundle, for a locale the caller gives or for the
 * system log locale; a missing key throws MissingResourceException.
 */
package com.evtenia.ga.ui.admin.tools.sqlwizard;

import com.evtenia.dpa.DPASettings;

import java.util.Locale;
import java.util.ResourceBundle;

public class SQLWizardMessages {

    public static String getSystemString(String key){
        return getUIString(key, DPASettings.getCurrentSettings().getSystemLogLocale());
    }

    public static String getUIString(String key, Locale locale){
        ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.tools.SqlWizard", locale);
        return bundle.getString(key);
    }
}

package com.evtenia.ga.ui.admin.services.config;

import com.evtenia.dpa.DPASettings;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Loads strings from the ConfigureServer bundle; a missing key makes ResourceBundle throw.
 */
public class ConfigureServerMessages {

    /**
     * Uses the system log locale instead of the user's locale.
     */
    public static String getSystemString(String key)
    {
        // The system log locale, so texts meant for logs read the same whatever the user's
        // language.
        return getUIString(key, DPASettings.getCurrentSettings().getSystemLogLocale());
    }

    public static String getUIString(String key, Locale uiLocale)
    {
        // ResourceBundle caches loaded bundles and falls back to the default locale and then the
        // base bundle when no file matches uiLocale.
        return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.services.config.ConfigureServer", uiLocale)
                             .getString(key);
    }
}

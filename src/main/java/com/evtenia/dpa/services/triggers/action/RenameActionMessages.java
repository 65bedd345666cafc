/*
 * Returns localized rename-action log text for a key, fetching the bundle on each call in the
 * current settings' system log locale; unknown keys throw MissingResourceException.
 */
package com.evtenia.dpa.services.triggers.action;

import com.evtenia.dpa.DPASettings;

import java.util.ResourceBundle;

public class RenameActionMessages {

    public static String getString(String key) {
        return RenameActionMessages.getBundle().getString(key);
    }

    private static ResourceBundle getBundle() {
        return ResourceBundle.getBundle("com.evtenia.dpa.j2ee.triggers.RenameActionMessages",
                DPASettings.getCurrentSettings().getSystemLogLocale());
    }
}

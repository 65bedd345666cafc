/*
 * Looks up a localized message by key in the admin security settings resource bundle, using the
 * current admin client language.
 */
package com.evtenia.ga.core.settings;

import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.util.ResourceBundle;

public class GlobalSecuritySettingsMessages {

    public static String getBundleString(String key) {
        return ResourceBundle.getBundle(
                "com.evtenia.ga.ui.admin.security.GlobalSecuritySettings",
                AdminClientUIUtilities.getCurrentLanguage()
        ).getString(key);
    }

}

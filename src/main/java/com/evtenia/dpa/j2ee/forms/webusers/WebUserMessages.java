/*
 * Looks up texts in the security WebUserMessages bundle, either for a locale the caller gives or
 * for the admin interface locale; an unknown key throws MissingResourceException.
 */
package com.evtenia.dpa.j2ee.forms.webusers;

import com.evtenia.dpa.util.SystemInfo;

import java.util.Locale;
import java.util.ResourceBundle;

public class WebUserMessages {
    public static String getUIString(String key, Locale locale) {
        return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.security.WebUserMessages", locale).getString(key);
    }

    public static String getEnglishString(String key) {
        return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.security.WebUserMessages", SystemInfo.getAdminInterfaceLocale()).getString(key);
    }
}

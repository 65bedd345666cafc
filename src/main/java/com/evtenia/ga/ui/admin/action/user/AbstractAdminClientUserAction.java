/*
 * Fetches localized message text for the user actions by looking up each key in one resource
 * bundle for the given locale.
 */
package com.evtenia.ga.ui.admin.action.user;

import com.evtenia.ga.ui.admin.action.AbstractAdminClientAction;

import java.util.Locale;
import java.util.ResourceBundle;

public abstract class AbstractAdminClientUserAction extends AbstractAdminClientAction {

    protected static String MESSAGE_BUNDLE = "com.evtenia.ga.ui.admin.action.AdminClientUserActions";

    protected static String getBundleString(String key, Locale locale) {
        // getString throws MissingResourceException for an absent key, so every key a subclass
        // passes must exist in the bundle.
        return ResourceBundle.getBundle(MESSAGE_BUNDLE, locale).getString(key);
    }

}

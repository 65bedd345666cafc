/*
 * Looks up localized address book message texts by key from the resource bundle named by
 * MESSAGE_FILE, for the locale given.
 */
package com.evtenia.ga.core.addressbook;

import java.util.Locale;
import java.util.ResourceBundle;

public class AddressBookMessages {

    public static final String MESSAGE_FILE =
        "com.evtenia.ga.core.addressbook.AddressBookMessages";

    public static String getLocalizedString(
        Locale pLocale,
        String pKey
    ) {
        // The bundle is resolved on every call; ResourceBundle.getString throws
        // MissingResourceException for an unknown key.
        ResourceBundle lBundle = ResourceBundle.getBundle(MESSAGE_FILE, pLocale);
        return lBundle.getString(pKey);
    }
}

package com.evtenia.ga.core.webusers;

import com.evtenia.dpa.util.SystemInfo;

import java.util.ResourceBundle;

/**
 * Localized message retrieval for web user objects.
 * 
 */
public class WebUserCoreMessages
{
    /**
     *  Location of message file
     */
    public static final String MESSAGE_FILE = "com.evtenia.ga.core.security.WebUserCoreMessages";

    /**
     * Returns the String with the given key from the message bundle.
     *
     * @param key the key in the message bundle for this String
     * @return the String with the given key from the message bundle for the admin
     * interface locale.
     */
    public static String getBundleString(String key){
        // The bundle is looked up on every call, using the current admin interface locale.
        ResourceBundle rb;
        rb = ResourceBundle.getBundle(MESSAGE_FILE, SystemInfo.getAdminInterfaceLocale());
        // Throws MissingResourceException when the key is absent.
        return rb.getString(key);
    }
}

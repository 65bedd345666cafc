/*
 * Looks up select-item labels by key in a locale-specific resource bundle;
 * ResourceBundle.getString throws MissingResourceException when the key is absent.
 */
package com.evtenia.dpa.services.triggers;

import java.util.Locale;
import java.util.ResourceBundle;

public class TriggerSelectItemLabels
{
    public static String getString(String key, Locale locale) 
    {
        ResourceBundle bundle = getBundle(locale);

        return bundle.getString(key);
    }

    private static ResourceBundle getBundle(Locale inLocale)
    {
        return ResourceBundle.getBundle("com.evtenia.dpa.j2ee.triggers.SILabels", inLocale);
    }
}

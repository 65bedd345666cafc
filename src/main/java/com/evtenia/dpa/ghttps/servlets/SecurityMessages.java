package com.evtenia.dpa.ghttps.servlets;

import com.evtenia.dpa.DPASettings;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * SecurityMessages.java
 * 
 * This class encapsulates the functions of retrieving messages from a 
 * resource bundle and localizing them to a specific Locale if necessary. 
 */
public class SecurityMessages {
    
    /**
     * Base name of the resource bundle used by this class.
     */
    private static final String BUNDLE="com.evtenia.dpa.gdx.SecurityMessages";
    
    /**
     * Gets a system string from the resource bundle based on the passed-in
     * key code. Note that the Locale to be used is specified in DPA Settings.
     * @param keyCode the key code used to retrieve the string
     * @return the requested string localized to the Locale specified
     * in the DPA settings
     */
    public static String getSystemString(final String keyCode) {
        DPASettings settings;
        String retval;
        
        settings=DPASettings.getCurrentSettings();
        // Uses the system log locale from the current settings rather than any caller locale. A
        // missing key throws MissingResourceException.
        retval=ResourceBundle.getBundle(BUNDLE,
                settings.getSystemLogLocale()).getString(keyCode);
        return retval;
    }
    
    /**
     * Gets a UI string from the resource bundle based on the passed-in
     * key code and for the specified locale.
     * @param keyCode the key code used to retrieve the string
     * @param userLocale the locale to be used for localization
     * @return the requested string localized to the specified Locale
     */
    public static String getUIString(final String keyCode,
            final Locale userLocale) {
        String retval;
        
        // Localised to the caller's locale; a missing key throws MissingResourceException.
        retval=ResourceBundle.getBundle(BUNDLE,
                userLocale).getString(keyCode);
        return retval;
    }
    
}

package com.evtenia.ga.core.godrive;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Looks up the GoDrive messages shown to web client users, in the user's locale.
 */
public class GoDriveClientMessages {
  final public static String			MESSAGE_FILE="com.evtenia.ga.core.godrive.GoDriveClientMessages";

  public static String getLocalizedString(Locale locale, String key) {
    // Throws MissingResourceException when the bundle or the key cannot be found.
    return(ResourceBundle.getBundle(MESSAGE_FILE,locale).getString(key));
  }
}

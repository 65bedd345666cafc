/*
 * Returns the text for a key from the SecurityConfiguration resource bundle in the system log's
 * current locale, which is looked up again on every call; a key missing from the bundle throws
 * MissingResourceException.
 */
package com.evtenia.ga.core.settings;

import com.evtenia.dpa.DPASettings;

import java.util.Locale;
import java.util.ResourceBundle;

public class SecurityConfigMessages {

  private static final String BUNDLE = "com.evtenia.ga.ui.admin.settings.SecurityConfiguration";

  public static String getSystemString(String key) {
    Locale systemLogLocale = DPASettings.getCurrentSettings().getSystemLogLocale();
    ResourceBundle systemBundle = ResourceBundle.getBundle(BUNDLE, systemLogLocale);
    return systemBundle.getString(key);
  }
}

package com.evtenia.ga.core.sla.runtime;

import com.evtenia.dpa.DPASettings;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Looks up localized SLA runtime text from a single resource bundle.
 */
public class ServiceLevelAgreementRuntimeMessages {

  private static final String BUNDLE = "com.evtenia.ga.core.sla.ServiceLevelAgreementRuntimeMessages";

  /**
   * Returns a resource bundle string based on the system log locale.
   * 
   * @param key The key to retrieve.
   * @return The corresponding string.
   */
  public static String getSystemString(String key) {
    // Uses the system log locale, so logged and emailed messages share one language regardless of
    // user locale. A missing key throws MissingResourceException.
    return ResourceBundle.getBundle(BUNDLE, DPASettings.getCurrentSettings().getSystemLogLocale())
        .getString(key);
  }

  /**
   * Returns a resource bundle string based on a given locale.
   * 
   * @param key The key to retrieve.
   * @param locale The locale to use.
   * @return The corresponding string.
   */
  public static String getUIString(String key, Locale locale) {
    return ResourceBundle.getBundle(BUNDLE, locale).getString(key);
  }
}

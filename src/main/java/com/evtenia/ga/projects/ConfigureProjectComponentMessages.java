/*
 * Reads strings from the ConfigureProjectComponent resource bundle, either in the system log
 * locale from the current DPASettings or in a locale the caller supplies. A missing key makes
 * ResourceBundle throw MissingResourceException.
 */
package com.evtenia.ga.projects;

import com.evtenia.dpa.DPASettings;

import java.util.Locale;
import java.util.ResourceBundle;

public class ConfigureProjectComponentMessages
{
  private static final String BUNDLE = "com.evtenia.ga.ui.admin.projects.ConfigureProjectComponent";

  public static String getSystemString(String key)
  {
    return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.projects.ConfigureProjectComponent", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
  }

  public static String getUIString(String key, Locale locale)
  {
    return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.projects.ConfigureProjectComponent", locale).getString(key);
  }
}

/*
 * Looks up task tree labels in one resource bundle, either for a given locale or for the system
 * log locale taken from the current settings.
 */
package com.evtenia.ga.ui.admin.projects.designer;

import com.evtenia.dpa.DPASettings;

import java.util.Locale;
import java.util.ResourceBundle;

public class TaskTreeFormMessages
{
  private static final String BUNDLE = "com.evtenia.ga.ui.admin.projects.TaskTreeFormMessages";

  public static String getSystemString(String key)
  {
    return getUIString(key, DPASettings.getCurrentSettings()
        .getSystemLogLocale());
  }

  public static String getUIString(String key, Locale locale)
  {
    // Throws MissingResourceException when the key is absent from the bundle.
    return ResourceBundle.getBundle(BUNDLE, locale).getString(key);
  }
}

/*
 * Looks a key up in the SystemAlerts resource bundle, using the system log locale from the current
 * DPA settings; an unknown key throws MissingResourceException.
 */
package com.evtenia.dpa.system;

import com.evtenia.dpa.DPASettings;

import java.util.ResourceBundle;

public class SystemAlertMessages
{
  public static String getBundleString(String key)
  {
    return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.alerts.SystemAlerts", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
  }
}

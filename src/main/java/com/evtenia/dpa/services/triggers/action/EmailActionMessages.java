/*
 * Looks up log message texts for the email action in a resource bundle chosen by the system log
 * locale, fetching the bundle on each call.
 */
package com.evtenia.dpa.services.triggers.action;

import com.evtenia.dpa.DPASettings;

import java.util.ResourceBundle;

public class EmailActionMessages {
   public static String getString(String key) {
      return getBundle().getString(key);
   }

   private static ResourceBundle getBundle() {
      return ResourceBundle.getBundle("com.evtenia.dpa.j2ee.triggers.EmailActionMessages", DPASettings.getCurrentSettings().getSystemLogLocale());
   }
}

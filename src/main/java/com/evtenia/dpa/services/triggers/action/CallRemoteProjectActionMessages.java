/*
 * Looks up message strings in one resource bundle, either in the locale set for system logs or in
 * a locale the caller supplies.
 */
package com.evtenia.dpa.services.triggers.action;

import com.evtenia.dpa.DPASettings;

import java.util.Locale;
import java.util.ResourceBundle;

public class CallRemoteProjectActionMessages
{
   private static final String BUNDLE = "com.evtenia.dpa.j2ee.triggers.CallRemoteProjectActionMessages";
   
   public static String getSystemString(String key)
   {
      return ResourceBundle.getBundle(
         BUNDLE, DPASettings.getCurrentSettings().getSystemLogLocale()).
         getString(key);
   }
   
   /**
    * Unlike getSystemString, the caller's locale is used, so the same key can be shown to a user
    * in their own language.
    */
   public static String getUIString(String key, Locale locale)
   {
      return ResourceBundle.getBundle(BUNDLE, locale).getString(key);
   }
}

/*
 * Returns copy-action messages by key from a resource bundle, always in the locale currently
 * configured for system logs.
 */
package com.evtenia.dpa.services.triggers.action;

import com.evtenia.dpa.DPASettings;

import java.util.ResourceBundle;

public class CopyActionMessages
{
	public static String getString(String key)
  {
    return getBundle().getString(key);
  }
  
  /**
   * The bundle is looked up on every call, so a change to the log locale setting affects the next
   * message.
   */
  private static ResourceBundle getBundle()
  {
    return ResourceBundle.getBundle("com.evtenia.dpa.j2ee.triggers.CopyActionMessages",
    		DPASettings.getCurrentSettings().getSystemLogLocale());
  }  
}

/*
 * Returns delete-action messages by key from a resource bundle, resolved in the locale currently
 * configured for system logs.
 */
package com.evtenia.dpa.services.triggers.action;

import com.evtenia.dpa.DPASettings;

import java.util.ResourceBundle;

public class DeleteActionMessages
{
	public static String getString(String key)
  {
    return getBundle().getString(key);
  }
  
  /**
   * The bundle is looked up on each call, so the current log locale setting applies to every
   * message.
   */
  private static ResourceBundle getBundle()
  {
    return ResourceBundle.getBundle("com.evtenia.dpa.j2ee.triggers.DeleteActionMessages",
                                    DPASettings.getCurrentSettings().getSystemLogLocale());
  }  
}

/*
 * Looks up text by key in the GoDriveSystemMessages bundle, taking the locale from the admin
 * interface setting on each call; a missing key raises MissingResourceException.
 */
package com.evtenia.ga.core.godrive;

import com.evtenia.dpa.util.SystemInfo;

import java.util.ResourceBundle;

public class GoDriveSystemMessages {
  final public static String			MESSAGE_FILE="com.evtenia.ga.core.godrive.GoDriveSystemMessages";

  public static String getBundleString(String key) {
    return(ResourceBundle.getBundle(MESSAGE_FILE,SystemInfo.getAdminInterfaceLocale()).getString(key));
  }
}

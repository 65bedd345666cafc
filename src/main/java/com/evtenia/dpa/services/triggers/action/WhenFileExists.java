/*
 * Lists the actions for a target file that already exists; parse matches constant names ignoring
 * case and throws IllegalArgumentException for null or unknown text.
 */
package com.evtenia.dpa.services.triggers.action;

public enum WhenFileExists {
  APPEND, RENAME, OVERWRITE, STOP, ERROR;

  public static WhenFileExists parse(String value) {
    for (WhenFileExists whenFileExists : values()) {
      if (whenFileExists.toString().equalsIgnoreCase(value))
        return whenFileExists;
    } 
    throw new IllegalArgumentException("Invalid option for WhenFileExists: " + value);
  }
}

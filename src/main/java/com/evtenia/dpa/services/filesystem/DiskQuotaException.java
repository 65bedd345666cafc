/*
 * Checked exception thrown when a quota folder has no space left for further writes.
 */
package com.evtenia.dpa.services.filesystem;

import java.io.IOException;

public class DiskQuotaException extends IOException {
  private static final long serialVersionUID = 1671787033919206108L;
  
  public DiskQuotaException(String message) {
    super(message);
  }
}

/*
 * Checked exception that carries only a message string.
 */
package com.evtenia.dpa.ldap;

public class LDAPNoUserFoundException extends Exception {
  private static final long serialVersionUID = -282908541256886148L;

  public LDAPNoUserFoundException(String msg) {
    super(msg);
  }
}

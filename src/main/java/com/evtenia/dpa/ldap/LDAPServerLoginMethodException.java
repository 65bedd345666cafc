/*
 * Checked exception that carries only a message string, with no other fields.
 */
package com.evtenia.dpa.ldap;

public class LDAPServerLoginMethodException extends Exception {
  private static final long serialVersionUID = -7318016948919329305L;

  public LDAPServerLoginMethodException(String msg) {
    super(msg);
  }
}

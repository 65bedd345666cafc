/*
 * Loads every LDAP group for the settings of a login method: it calls initialize, opens a trusted
 * connection, lists all groups, and then closes the connection even when a step fails.
 */
package com.evtenia.dpa.ldap;

import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.unboundid.ldap.sdk.LDAPConnection;

import java.util.List;

public class LDAPGroupSelectionImpl extends AbstractLDAPServerImpl {
  public LDAPGroupSelectionImpl(LoginMethodVO psLDAPServer) {
    super(psLDAPServer.getLoginMethodSetting());
  }

  public List<LDAPGroup> getLDAPGroups() throws Exception {
    LDAPConnection ldapconnection = null;

    try {
      initialize();
      ldapconnection = getTrustedConnection(); // trusted login
      return getAllGroups( ldapconnection);
    } finally {
      if (ldapconnection != null)
        ldapconnection.close();
    }
  }
}

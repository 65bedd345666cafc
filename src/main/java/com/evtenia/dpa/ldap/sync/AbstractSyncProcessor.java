/*
 * Base for LDAP sync processors. It keeps the login method record and answers membership questions
 * in two directions, choosing by the settings' user-membership flag. In one mode it asks LDAP per
 * user or per group. In the other it relies on the subclass-supplied map from group DN to member
 * DNs. It also gates log output by the configured log level and loads localized messages.
 */
package com.evtenia.dpa.ldap.sync;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.j2ee.forms.loginmethods.LDAPLogLevel;
import com.evtenia.dpa.ldap.AbstractLDAPServerImpl;
import com.evtenia.dpa.ldap.LDAPUser;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.unboundid.ldap.sdk.LDAPConnection;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractSyncProcessor extends AbstractLDAPServerImpl
{
  private static final Logger LOGGER = LoggerFactory.getLogger(AbstractSyncProcessor.class);
  protected static final int PROCESSING_SIZE = 100;
  protected LoginMethodVO loginMethod = null;

  protected AbstractSyncProcessor(LoginMethodVO loginMethod)
  {
    // The superclass receives the login method's settings, and the inherited settings field read
    // below comes from there. A null loginMethod fails here.
    super(loginMethod.getLoginMethodSetting());
    this.loginMethod = loginMethod;
  }

  protected abstract Map<String, List<String>> getLDAPGroupUsers(LDAPConnection connection) throws Exception;

  protected Set<String> getUserGroups(LDAPConnection connection, LDAPUser user)
    throws Exception
  {
    Set groups = new HashSet(10);

    if (this.settings.isUseUserMembership())
    {
      groups = new HashSet(getLDAPUserGroups(connection, 
        user.getDistinquishedName()));
    }
    else {
      // In group-membership mode, every group's member list is scanned for the user's DN using an
      // exact, case-sensitive List.contains. For example, a map {cn=a:[uid=x], cn=b:[uid=y]} and
      // user uid=x gives {cn=a}.
      Map groupMembers = getLDAPGroupUsers(connection);
      Iterator keys = groupMembers.keySet().iterator();
      while (keys.hasNext()) { String key = (String)keys.next();
        List members = (List)groupMembers.get(key);
        if (members.contains(user.getDistinquishedName())) {
          groups.add(key);
        }
      }
    }
    return groups;
  }

  protected Set<String> getGroupUsers(LDAPConnection connection, String groupDN)
    throws Exception
  {
    Set users = new HashSet(10);

    // The test is the inverse of getUserGroups. In group-membership mode the group's members are
    // read directly. Otherwise the group, plus its child groups when nesting is enabled, is
    // resolved to users in one call.
    if (!this.settings.isUseUserMembership())
    {
      users = new HashSet(getLDAPGroupUsers(connection, groupDN));
    } else {
      Set groups = new HashSet(10);
      groups.add(groupDN);

      if (this.settings.isIncludeNestedGroups()) {
        groups.addAll(getLDAPGroupChildrenGroups(connection, groupDN));
      }
      users = getLDAPUsersForGroups(connection, groups);
    }
    return users;
  }

  protected void logItem(String message, boolean forceInfo)
  {
    // Forced messages always log at info. The rest log only at the DETAIL level and are dropped at
    // any other level.
    if (forceInfo)
      LOGGER.info(message);
    else if (this.settings.getLogLevel() == LDAPLogLevel.DETAIL)
      LOGGER.info(message);
  }

  protected static ResourceBundle getBundle()
  {
    // The bundle is looked up on each call, so it follows the current system log locale.
    return ResourceBundle.getBundle("com.evtenia.dpa.ldap.LDAPSyncProcessorMessages", 
      DPASettings.getCurrentSettings()
      .getSystemLogLocale());
  }
}

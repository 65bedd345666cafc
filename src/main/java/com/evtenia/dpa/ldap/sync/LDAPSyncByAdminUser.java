/*
 * Syncs one LDAP user into the local user store and disables local users of this login method that
 * a run marks as unseen. syncLDAPUser finds or adds the local user and classifies it as a system
 * account, disabled, or belonging to another login method. Only a new or matching user gets its
 * groups and email updated. syncUserGroups adds missing login-method groups, removes this method's
 * groups no longer held in LDAP, and counts the result. The helper caches the login method's
 * groups and the group member map for the life of this processor.
 */
package com.evtenia.dpa.ldap.sync;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.ldap.LDAPUser;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.unboundid.ldap.sdk.LDAPConnection;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LDAPSyncByAdminUser extends LDAPSyncByUser
{
  private LDAPAdminUserSyncHelper syncHelper = null;

  public LDAPSyncByAdminUser(LoginMethodVO loginMethod)
  {
    super(loginMethod);
    // The helper is given this processor so it can call back into the LDAP lookups and read the
    // settings and login method.
    this.syncHelper = new LDAPAdminUserSyncHelper(this);
  }

  @Override
  public LDAPSyncUserResult syncLDAPUser(LDAPConnection connection, LDAPUser ldapUser)
    throws Exception
  {
    LDAPSyncUserResult result = new LDAPSyncUserResult();
    // disabled stays false on every path in this method; disabling happens only in disableUsers.
    boolean added = false; boolean disabled = false; boolean updated = false; boolean bypassed = false; boolean conflict = false; boolean validated = false;
    UserVO userVO = null;

    try
    {
      userVO = UserAPI.findUser(new SystemSession(), ldapUser.getUsername(), false);

      logItem(MessageFormat.format(
        getBundle().getString("info.syncLDAPUserFound"), 
        new Object[] { this.loginMethod.getName(), userVO.getName() }), false);

      // The checks run in order: a system account is bypassed first, then a disabled local user is
      // bypassed with a reason. An enabled user owned by another login method is a conflict and is
      // left unchanged.
      if (userVO.isSystemUser()) {
        result.setSystemAccount(true);
        bypassed = true;
      } else {
        if (!userVO.isEnabled())
        {
          String disabledReason = getBundle().getString("info.bypassreason.disabled");
          result.setBypassReason(disabledReason);
          bypassed = true;
        } else {
          if (userVO.getLoginMethod() != this.loginMethod.getMethodId()) {
            conflict = true;
          }
        }
      }
    }
    catch (NoDataFoundException ndfE)
    {
      logItem(MessageFormat.format(
        getBundle().getString("info.syncLDAPUserNotFound"), 
        new Object[] { this.loginMethod.getName(), ldapUser.getUsername() }), false);

      logItem(MessageFormat.format(
        getBundle().getString("info.syncLDAPUserAddedNoGroups"), 
        new Object[] { this.loginMethod.getName(), ldapUser.getUsername() }), false);
      try
      {
        // A failed add is not rethrown: it becomes a bypass carrying the exception's message, and
        // userVO stays null, so no user ID is recorded.
        userVO = this.syncHelper.addUser(ldapUser);
        added = true;
      }
      catch (Exception bypassE)
      {
        bypassed = true;
        result.setBypassReason(bypassE.getMessage());
      }

    }

    if (userVO != null) {
      result.setUserID(userVO.getId());
    }
    // Only an added user, or an enabled non-system user of this login method, gets its groups and
    // email synced, and validated marks that case.
    if ((userVO != null) && (!conflict) && (!bypassed))
    {
      LDAPSyncUserGroupResult groupResult = syncUserGroups(connection, ldapUser, userVO);
      result.setUserGroupAddedCount(groupResult.getUserGroupAddedCount());
      result.setUserGroupRemovedCount(groupResult.getUserGroupRemovedCount());
      result.setUserGroupCount(groupResult.getUserGroupCount());
      validated = true;
      // Details are reloaded after the group changes so the email comparison sees the currently
      // stored value.
      userVO = UserAPI.getDetails(new SystemSession(), userVO, true);
      if ((ldapUser.isEmailMapped()) && ((userVO
        .getEmail() == null) || (!userVO.getEmail().equals(ldapUser.getEmail()))))
      {
        logItem(MessageFormat.format(
          getBundle().getString("info.syncLDAPUserUpdatedEmail"), 
          new Object[] { this.loginMethod.getName(), ldapUser
          .getEmail(), ldapUser.getUsername() }), false);
        UserAPI.updateEmail(new SystemSession(), userVO.getId(), ldapUser.getEmail());
        updated = true;
      }
    }
    result.setAdded(added);
    result.setUpdated(updated);
    result.setDisabled(disabled);
    result.setBypassed(bypassed);
    result.setValidated(validated);
    result.setUserConflict(conflict);

    return result;
  }

  public LDAPSyncUserGroupResult syncUserGroups(LDAPConnection connection, LDAPUser ldapUser, UserVO userVO)
    throws Exception
  {
    LDAPSyncUserGroupResult result = new LDAPSyncUserGroupResult();
    int added = 0; int removed = 0; int total = 0;
    userVO = UserAPI.getDetails(new SystemSession(), userVO, true);
    // userGroups holds the LDAP group DNs for this user. Membership is tested with exact string
    // matching, while an existing association below is matched ignoring case.
    Set userGroups = getUserGroups(connection, ldapUser);
    for (GroupVO loginMethodGroup : this.syncHelper.getLoginMethodGroups()) {
      if (userGroups.contains(loginMethodGroup.getLdapGroupDN()))
      {
        boolean associated = false;
        for (GroupVO userGroup : userVO.getGroups())
        {
          if ((userGroup.getLdapGroupDN() == null) || 
            (!userGroup.getLdapGroupDN()
            .equalsIgnoreCase(loginMethodGroup.getLdapGroupDN())))
            continue;
          logItem(MessageFormat.format(
            getBundle().getString("info.syncLDAPUserGroupAssociated"), 
            new Object[] { this.loginMethod.getName(), userVO
            .getName(), userGroup.getName() }), false);

          associated = true;
          break;
        }

        if (!associated)
        {
          logItem(MessageFormat.format(
            getBundle().getString("info.syncLDAPUserGroupAdded"), 
            new Object[] { this.loginMethod.getName(), userVO.getName(), loginMethodGroup
            .getName() }), false);
          UserAPI.addGroupToUser(new SystemSession(), userVO.getId(), loginMethodGroup.getId());
          added++;
        }
      }
    }
    // This iterates the snapshot loaded before the additions, so groups added just above are not
    // revisited for removal.
    for (GroupVO userGroup : userVO.getGroups())
    {
      // Groups with no login method or another login method are skipped, so manually assigned
      // local groups and other login methods' groups are never removed.
      if (userGroup.getLoginMethodID() != this.loginMethod.getMethodId()) {
        continue;
      }
      // Removal uses an exact match, so a stored DN that differs only in letter case from the LDAP
      // value counts as no longer held and is removed.
      if (!userGroups.contains(userGroup.getLdapGroupDN())) {
        logItem(MessageFormat.format(
          getBundle().getString("info.syncLDAPUserGroupRemoved"), 
          new Object[] { this.loginMethod.getName(), userVO.getName(), userGroup
          .getName() }), false);
        UserAPI.removeGroupFromUser(new SystemSession(), userVO.getId(), userGroup.getId());
        removed++;
      }
    }
    // The user is reloaded so the total reflects the adds and removals made above, and only this
    // login method's groups are counted.
    userVO = UserAPI.getDetails(new SystemSession(), userVO, true);
    for (GroupVO userGroup : userVO.getGroups())
    {
      if (userGroup.getLoginMethodID() != this.loginMethod.getMethodId()) {
        continue;
      }
      total++;
    }
    result.setUserGroupAddedCount(added);
    result.setUserGroupRemovedCount(removed);
    result.setUserGroupCount(total);

    return result;
  }

  @Override
  protected Map<String, List<String>> getLDAPGroupUsers(LDAPConnection connection)
    throws Exception
  {
    // This returns the helper's cached map, which is built on the first call and reused
    // afterwards, even across users.
    return this.syncHelper.getLDAPGroupUsers(connection);
  }

  @Override
  protected int getLoginMethodGroupCount()
    throws Exception
  {
    // The count comes from the helper's cached group list. If no groups exist, that list is empty
    // and the count is 0.
    return this.syncHelper.getLoginMethodGroups().size();
  }

  @Override
  protected LDAPSyncDisableResult disableUsers(int numberOfUsers, Set<Integer> skipUserIDs, Set<Integer> bypassedUserIDs)
    throws Exception
  {
    LDAPSyncDisableResult result = new LDAPSyncDisableResult();
    // Pages through the login method's users, pageSize rows at a time. For example, 250 users with
    // numberOfUsers 100 read rows 0, 100 and 200, then an empty page or NoDataFoundException ends
    // the loop.
    int startRow = 0; int pageSize = numberOfUsers;
    boolean endOfData = false;

    do
    {
      List loginMethodUsers;
      try
      {
        loginMethodUsers = UserAPI.getUsersByLoginMethod(new SystemSession(), this.loginMethod
          .getMethodId(), startRow, pageSize);

        if (loginMethodUsers.size() > 0)
        {
          for (UserVO userVO : (List<UserVO>) loginMethodUsers)
          {
            if (skipUserIDs.contains(userVO.getId())) {
              continue;
            }
            // An enabled user is disabled and counted. An already disabled user is skipped
            // silently if it is in bypassedUserIDs; otherwise it is logged and counted as bypassed
            // with the disabled reason.
            if (userVO.isEnabled())
            {
              UserAPI.disableUser(new SystemSession(), userVO.getId());
              logItem(MessageFormat.format(
                getBundle().getString("info.syncLDAPUserDisabled"), 
                new Object[] { this.loginMethod.getName(), userVO.getName() }), false);

              result.incrementDisabledUserCount();
              continue;
            }if (bypassedUserIDs.contains(userVO.getId())) {
              continue;
            }
            logItem(MessageFormat.format(
              getBundle().getString("info.syncLDAPUserBypassed"), 
              new Object[] { this.loginMethod.getName(), userVO.getName(), 
              getBundle().getString("info.bypassreason.disabled") }), 
              false);
            result.incrementBypassedUserCount();
          }
        }
        else {
          endOfData = true;
        }

        // startRow moves forward by the number of rows actually returned, so the next page begins
        // after the last row read.
        startRow += loginMethodUsers.size();
      }
      catch (NoDataFoundException ndfE)
      {
        endOfData = true;
      }

    }
    while (!endOfData);

    return result;
  }
}

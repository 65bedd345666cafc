/*
 * Reconciles one LDAP user at a time with the local Web users of a login method. syncLDAPUser
 * looks the user up by login name and skips anonymous or disabled users. It flags a conflict when
 * the user belongs to another login method, and creates the user when none exists. It then runs
 * syncWebUserGroups and copies the mapped name, email and phone values. disableUsers runs after
 * the per-user passes and pages through the method's Web users, disabling any whose ID was not
 * synced. All Web-specific creation, membership and disabling work goes through the shared helper.
 */
package com.evtenia.dpa.ldap.sync;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationException;
import com.evtenia.dpa.ldap.LDAPUser;
import com.evtenia.dpa.security.PolicyException;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.unboundid.ldap.sdk.LDAPConnection;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class does what the outliner class does but for LDAP servers enabled
 * for Web users.
 *
 */
public class LDAPSyncByWebUser extends LDAPSyncByUser {

    /**
     * Built once in the constructor and used by every method below, so it must exist before any
     * sync call.
     */
    private LDAPWebUserSyncHelper syncHelper = null;

    /**
     * Constructor
     *
     * @param loginMethod a login method
     */
    public LDAPSyncByWebUser(LoginMethodVO loginMethod) {
        super(loginMethod);
        // The helper is given this instance, and the group lookups, user creation and membership
        // changes below all go through it.
        syncHelper = new LDAPWebUserSyncHelper(this);
    }

    /**
     * @see LDAPSyncByUser#syncLDAPUser(LDAPConnection,LDAPUser)
     */    
    @Override
    public LDAPSyncUserResult syncLDAPUser(LDAPConnection conn,LDAPUser user) throws Exception {
        LDAPSyncUserResult res = new LDAPSyncUserResult();
        // These outcomes are gathered through the steps and copied into the result at the end. A
        // bypassed or conflicting user skips the group and attribute sync.
        boolean added=false,updated=false,disabled=false,bypassed=false,
        		validated=false,userConflict=false;
        WebUserDAO wudao = RDBMSDAOFactory.getInstance().getWebUserDAO();
        WebUserVO wuvo = null;
        try {
            // A missing user surfaces as NoDataFoundException, which the catch below handles by
            // creating the user.
            wuvo = WebUserAPI.findWebUserForLogin(user.getUsername());
            this.logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUserFound"),
                new Object[] { loginMethod.getName(),wuvo.getName() }),false);
            if(wuvo.isAnonymous()) {
                res.setBypassReason(getBundle().getString("info.bypassreason.anonymous"));
                bypassed = true;
            } else if(!wuvo.isEnabled()) {
            	res.setBypassReason(getBundle().getString("info.bypassreason.disabled"));
            	bypassed = true;
            } else if(wuvo.getLoginMethod() != loginMethod.getMethodId()) {
            	// A Web user of the same name under a different login method is left untouched and
            	// no bypass reason is recorded.
            	userConflict = true;
            } 
        } catch(NoDataFoundException ex) {
            this.logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUserNotFound"),
                new Object[] { loginMethod.getName(),user.getUsername() }),false);
            this.logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUserAddedNoGroups"),
                new Object[] { loginMethod.getName(),user.getUsername() }),false);
            // Policy or creation failures mark the user bypassed, with the exception message as
            // the reason, and leave wuvo null. Any other exception propagates out of the method.
            try {
            	wuvo = syncHelper.addWebUser(user);
            	added = true;
            } catch(PolicyException ex1) {
                bypassed = true;
                res.setBypassReason(ex1.getMessage());
            } catch(WebUserCreationException ex1) {
                bypassed = true;
                res.setBypassReason(ex1.getMessage());
            }
        }
        if(wuvo != null) {
            // The ID is reported for every found user, including bypassed or conflicting ones, but
            // not when creation failed.
            res.setUserID(wuvo.getId());
        }
        if(wuvo != null && !userConflict && !bypassed) {
            // Group memberships are synced before the attribute comparison, and validated is only
            // set for users that reach this step.
            LDAPSyncUserGroupResult gres = syncWebUserGroups(conn,user,wuvo);
            res.setUserGroupAddedCount(gres.getUserGroupAddedCount());
            res.setUserGroupRemovedCount(gres.getUserGroupRemovedCount());
            res.setUserGroupCount(gres.getUserGroupCount());
            validated=true;
            // The user is reloaded after the group changes so the field edits below start from the
            // currently stored record.
            wuvo = wudao.getDetails(wuvo,true,true,true,false,-1);
            boolean changed=false;
            // Only attributes the LDAP mapping provides are compared. For example, stored "Ann"
            // against LDAP "Anne" logs the change, sets "Anne" and marks the user changed.
            if(user.isFirstNameMapped() && !wuvo.getFirstName().equals(user.getFirstName())) {
                this.logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUserUpdatedFirstName"),
                    new Object[] { loginMethod.getName(), user.getFirstName(), user.getUsername() }),false);
                wuvo.setFirstName(user.getFirstName());
                changed=true;
            }
            if(user.isLastNameMapped() && !wuvo.getLastName().equals(user.getLastName())) {
                this.logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUserUpdatedLastName"),
                    new Object[] { loginMethod.getName(), user.getLastName(), user.getUsername() }),false);
                wuvo.setLastName(user.getLastName());
                changed=true;
            }
            if(user.isEmailMapped() && !wuvo.getEmail().equals(user.getEmail())) {
                this.logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUserUpdatedEmail"),
                    new Object[] { loginMethod.getName(), user.getEmail(), user.getUsername() }),false);
                wuvo.setEmail(user.getEmail());
                changed=true;
            }
            if(user.isTelephoneMapped() && !wuvo.getPhone().equals(user.getTelephone())) {
                this.logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUserUpdatedPhone"),
                    new Object[] { loginMethod.getName(), user.getTelephone(), user.getUsername() }),false);
                wuvo.setPhone(user.getTelephone());
                changed=true;
            }
            // The save happens once, and only if at least one mapped field differed, with "*LDAP"
            // recorded as the modifier.
            if(changed) {
                wuvo.setModifiedBy("*LDAP");
                WebUserAPI.save(new SystemSession(), wuvo, false);
                updated=true;
            }
        }
        res.setAdded(added);
        res.setUpdated(updated);
        res.setDisabled(disabled);
        res.setBypassed(bypassed);
        res.setValidated(validated);
        res.setUserConflict(userConflict);
        return res;
    }

    /**
     * Syncs the group information of the given LDAP user with the groups
     * of the corresponding Web user.
     *
     * @param conn the LDAP connection
     * @param user the LDAP user
     * @param wuvo a Web user
     * @return <code>LDAPSyncUserGroupResult</code>
     * @throws Exception
     */
    public LDAPSyncUserGroupResult syncWebUserGroups(LDAPConnection conn, LDAPUser user, WebUserVO wuvo) throws Exception {
        LDAPSyncUserGroupResult res = new LDAPSyncUserGroupResult();
        int count = 0, added = 0, removed = 0;
        WebUserDAO wudao = RDBMSDAOFactory.getInstance().getWebUserDAO();
        // Loads the user with its current groups, which both passes below read from.
        wuvo = wudao.getDetails(wuvo,true,false,false,false,-1);
        Set<String> ldapGroups = this.getUserGroups(conn, user);
        // First pass: for each Web group of this login method whose LDAP DN is among the user's
        // LDAP groups, the user is added unless it already has a group with that DN, compared
        // ignoring case.
        for(WebGroupVO wgvo : syncHelper.getLoginMethodWebGroups()) {
            if(ldapGroups.contains(wgvo.getLdapGroupDN())) {
                boolean found = false;
                for(WebGroupVO wgvo2 : wuvo.getGroups()) {
                    if(wgvo2.getLdapGroupDN()!=null && wgvo2.getLdapGroupDN().equalsIgnoreCase(wgvo.getLdapGroupDN())) {
                        this.logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUserGroupAssociated"),
                            new Object[] { loginMethod.getName(),wuvo.getName(),wgvo2.getName() }),false);
                        found = true;
                        break;
                    }
                }
                if(!found) {
                    this.logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUserGroupAdded"),
                        new Object[] { loginMethod.getName(),wuvo.getName(),wgvo.getName() }),false);
                    syncHelper.addWebUserToGroup(wuvo, wgvo);
                    added++;
                }
            }
        }
        // Second pass: the user is removed from any group with a login method ID above 0 whose DN
        // is not among its LDAP groups. Groups with an ID of 0 or less are left alone. This pass
        // iterates the list loaded before the first pass, so groups just added are not seen here.
        for(WebGroupVO wgvo : wuvo.getGroups()) {
            if(wgvo.getLoginMethodID() > 0 && !ldapGroups.contains(wgvo.getLdapGroupDN())) {
                this.logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUserGroupRemoved"),
                    new Object[] { loginMethod.getName(),wuvo.getName(),wgvo.getName() }),false);
                syncHelper.removeWebUserFromGroup(wuvo, wgvo);
                removed++;
            }
        }
        // The user is reloaded so the count reflects the changes. For example, with LDAP groups
        // {A,B} and stored groups A and C (both linked), B is added, C is removed and the count is
        // 2.
        wuvo = wudao.getDetails(wuvo,true,false,false,false,-1);
        for(WebGroupVO wgvo : wuvo.getGroups()) {
            if(wgvo.getLoginMethodID() > 0) count++;
        }
        res.setUserGroupAddedCount(added);
        res.setUserGroupRemovedCount(removed);
        res.setUserGroupCount(count);
        return res;
    }

    @Override
    protected Map<String,List<String>> getLDAPGroupUsers(LDAPConnection conn) throws Exception {
        // The mapping of LDAP groups to their users comes from the helper's Web-group lookup.
        return syncHelper.getLDAPGroupUsers(conn);
    }

    @Override
    protected int getLoginMethodGroupCount() throws Exception {
        // The group count is the number of Web groups the helper returns for this login method.
        return syncHelper.getLoginMethodWebGroups().size();
    }

    @Override
    protected LDAPSyncDisableResult disableUsers(int pageSize,Set<Integer> syncedUserIDs,Set<Integer> reportedUserIDs) throws Exception {
    	LDAPSyncDisableResult res = new LDAPSyncDisableResult();
        // Users are read in pages of pageSize starting at offset 0. For example, with a page size
        // of 100 the reads cover 0–99, then 100–199, until a page is empty.
        int offset = 0, limit = pageSize;
        boolean stop = false;
        WebUserDAO wudao = RDBMSDAOFactory.getInstance().getWebUserDAO();
        do {
            try {
                List<WebUserVO> users = wudao.getWebUsersByLoginMethod(loginMethod.getMethodId(), offset, limit);
                if(users.size() > 0) {
                    for(WebUserVO wuvo : users) {
                		// Only users not touched by this sync are handled. Enabled ones are
                		// disabled, and already-disabled ones are counted as bypassed unless they
                		// were reported earlier.
                		if(!syncedUserIDs.contains(wuvo.getId())) {
                            if(wuvo.isEnabled()) {
                            	syncHelper.disableWebUser(wuvo);
                                this.logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUserDisabled"),
                                    new Object[] { loginMethod.getName(), wuvo.getName() }),false);
                                res.incrementDisabledUserCount();
                            } else if(!reportedUserIDs.contains(wuvo.getId())) {
                                this.logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUserBypassed"),
                                    new Object[] { loginMethod.getName(),wuvo.getName(),getBundle().getString("info.bypassreason.disabled") }),false);
                                res.incrementBypassedUserCount();
                            }
                		}
                    }
                } else {
                    stop = true;
                }
                // The offset advances by the number of rows actually returned, so a short last
                // page ends the paging on the next, empty read.
                offset += users.size();
            } catch(NoDataFoundException ex) {
                // A page with no data also ends the loop.
                stop = true;
            }
        } while(!stop);
        return res;
    }

	
}

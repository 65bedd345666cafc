/*
 * Syncs Web users group by group for a login method. For each Web group of the method, the member
 * DNs come from getGroupUsers, and each entry is fetched, mapped to an LDAP user, then matched or
 * created. Its mapped fields are updated and it is added to the group. Local members not seen in
 * LDAP are then removed from the group. Each DN is recorded in the returned result under its
 * outcome. disableUsers hands the disabling to the Web user DAO by login method ID.
 */
package com.evtenia.dpa.ldap.sync;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.WebGroupDAO;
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
import com.unboundid.ldap.sdk.SearchResultEntry;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class does what the outliner class does but for LDAP servers enabled
 * for Web users and only for groups.
 *
 */
public class LDAPSyncByWebUserGroup extends LDAPSyncByGroup<WebGroupVO> {

	/**
	 * Set in the constructor and used for group listing, user creation and membership changes.
	 */
	private LDAPWebUserSyncHelper syncHelper = null;
	
    public LDAPSyncByWebUserGroup(LoginMethodVO loginMethod) {
    	super(loginMethod);
    	syncHelper = new LDAPWebUserSyncHelper(this);
    }

    @Override
    protected Map<String,List<String>> getLDAPGroupUsers(LDAPConnection conn) throws Exception {
        return syncHelper.getLDAPGroupUsers(conn);
    }

	@Override
	protected List<WebGroupVO> getLoginMethodGroups() throws Exception {
    	return syncHelper.getLoginMethodWebGroups();
	}

	@Override
	protected LDAPSyncGroupResult syncGroup(LDAPConnection conn,WebGroupVO wgvo) throws Exception {
		LDAPSyncGroupResult res = new LDAPSyncGroupResult();
        // Holds the IDs of users fully synced into this group; the removal pass below keeps only
        // these.
        Set<Integer> syncedIDs = new HashSet<Integer>(10);
        RDBMSDAOFactory daofactory = RDBMSDAOFactory.getInstance();
        WebUserDAO wudao = daofactory.getWebUserDAO();
        WebGroupDAO wgdao = daofactory.getWebGroupDAO();
        for(String dn : this.getGroupUsers(conn, wgvo.getLdapGroupDN())) {
        	boolean changed = false, added = false, conflict = false,bypassed=false;
        	res.addProcessedUserDN(dn);
            // The DN is counted as processed even when getEntry returns null because no entry
            // exists, and such a DN gets no further outcome.
            SearchResultEntry entry = conn.getEntry(dn,this.getUserAttributes());
           	if(entry != null) {
	        	LDAPUser ldapuser = this.mapToLDAPUser(entry);
                WebUserVO wuvo = null;
                try {
                    wuvo = WebUserAPI.findWebUserForLogin(ldapuser.getUsername());
                    this.logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUserFound"),
                        new Object[] { loginMethod.getName(),wuvo.getName() }),false);
                    if(wuvo.isAnonymous()) {
                        this.logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUserBypassed"),
                                new Object[] { loginMethod.getName(),wuvo.getName(),getBundle().getString("info.bypassreason.anonymous") }),false);
                        bypassed = true;
                    } else if(!wuvo.isEnabled()) {
                        this.logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUserBypassed"),
                                new Object[] { loginMethod.getName(),wuvo.getName(),getBundle().getString("info.bypassreason.disabled") }),false);
                        bypassed = true;
                    } else if(wuvo.getLoginMethod() != loginMethod.getMethodId()) {
                        // The existing user belongs to another login method, so it is neither
                        // updated nor added to the group.
                        conflict = true;
                    } 
                } catch(NoDataFoundException ex) {
                    this.logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUserNotFound"),
                        new Object[] { loginMethod.getName(),ldapuser.getUsername() }),false);
                    this.logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUserAddedGroups"),
                        new Object[] { loginMethod.getName(),ldapuser.getUsername() }),false);
                    // On a policy or creation failure, the exception message is used as the log
                    // pattern, with the login method name and the username as its arguments.
                    try {
                    	wuvo = syncHelper.addWebUser(ldapuser);
                        added = true;
                    } catch(PolicyException ex1) {
                        bypassed = true;
                        this.logItem(MessageFormat.format(ex1.getMessage(),
                            new Object[] { loginMethod.getName(),ldapuser.getUsername() }),false);
                    } catch(WebUserCreationException ex1) {
                        bypassed = true;
                        this.logItem(MessageFormat.format(ex1.getMessage(),
                            new Object[] { loginMethod.getName(),ldapuser.getUsername() }),false);
                    }
                }
                if(wuvo != null && !conflict && !bypassed) {
                    // The reloaded user supplies both the stored fields compared below and the
                    // group list used in the membership check.
                    wuvo = wudao.getDetails(wuvo,true,true,true,false,-1);
                    if(ldapuser.isFirstNameMapped() && !wuvo.getFirstName().equals(ldapuser.getFirstName())) {
                        this.logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUserUpdatedFirstName"),
                            new Object[] { loginMethod.getName(), ldapuser.getFirstName(), ldapuser.getUsername() }),false);
                        wuvo.setFirstName(ldapuser.getFirstName());
                        changed = true;
                    }
                    if(ldapuser.isLastNameMapped() && !wuvo.getLastName().equals(ldapuser.getLastName())) {
                        this.logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUserUpdatedLastName"),
                            new Object[] { loginMethod.getName(), ldapuser.getLastName(), ldapuser.getUsername() }),false);
                        wuvo.setLastName(ldapuser.getLastName());
                        changed = true;
                    }
                    if(ldapuser.isEmailMapped() && !wuvo.getEmail().equals(ldapuser.getEmail())) {
                        this.logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUserUpdatedEmail"),
                            new Object[] { loginMethod.getName(), ldapuser.getEmail(), ldapuser.getUsername() }),false);
                        wuvo.setEmail(ldapuser.getEmail());
                        changed = true;
                    }
                    if(ldapuser.isTelephoneMapped() && !wuvo.getPhone().equals(ldapuser.getTelephone())) {
                        this.logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUserUpdatedPhone"),
                            new Object[] { loginMethod.getName(), ldapuser.getTelephone(), ldapuser.getUsername() }),false);
                        wuvo.setPhone(ldapuser.getTelephone());
                        changed = true;
                    }
                    if(changed) {
                        wuvo.setModifiedBy("*LDAP");
                        WebUserAPI.save(new SystemSession(), wuvo, false);
                    }
                    // Membership is matched by group ID against the reloaded groups, and the user
                    // is added only when missing.
                    boolean isMember = false;
                    for(WebGroupVO wgvo2 : wuvo.getGroups()) {
                        if(wgvo.getId() == wgvo2.getId()) {
                            isMember = true;
                            break;
                        }
                    }
                    if(!isMember) {
                    	syncHelper.addWebUserToGroup(wuvo,wgvo);
                        this.logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUserGroupAdded"),
                            new Object[] { loginMethod.getName(),wuvo.getName(),wgvo.getName() }),false);
                    }
                    // Only users that passed every check are recorded. A bypassed or conflicting
                    // user who is a local member is therefore removed from the group below.
                    syncedIDs.add(wuvo.getId());
                }
                // Each DN lands in at most one outcome list, in priority order: bypassed,
                // conflict, added, updated. An unchanged existing user appears only in the
                // processed list.
                if(bypassed) {
                 	res.addBypasedUserDN(dn);
                } else if(conflict) {
                   	res.addConflictUserDN(dn);	
                } else if(added) {	
                   	res.addAddedUserDN(dn);     	
                } else if(changed) {
                   	res.addUpdatedUserDN(dn);	
                }           		
           	}
        }
        // Removal pass: every current group member whose ID was not synced in this run is taken
        // out of the group.
        for(WebUserVO wuvo : wgdao.getUsers(wgvo)) {
            if(!syncedIDs.contains(Integer.valueOf(wuvo.getId()))) {
            	syncHelper.removeWebUserFromGroup(wuvo, wgvo);
                this.logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUserGroupRemoved"),
                    new Object[] { loginMethod.getName(),wuvo.getName(),wgvo.getName() }),false);
            }
        }
		return res;
	}

	@Override
	protected int disableUsers(int limit) throws Exception {
		// Returns the count reported by the DAO for the users it disabled under this login method
		// ID.
		return RDBMSDAOFactory.getInstance().getWebUserDAO().
				disableUsers(loginMethod.getMethodId());
	}
	
}

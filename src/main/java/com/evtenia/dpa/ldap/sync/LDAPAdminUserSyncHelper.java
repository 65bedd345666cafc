package com.evtenia.dpa.ldap.sync;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.ldap.LDAPUser;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.unboundid.ldap.sdk.LDAPConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Group lookup and user creation for admin user sync, with per-instance caches of the login method
 * groups and their LDAP members.
 */
public class LDAPAdminUserSyncHelper 
{
	private static final Logger LOGGER = LoggerFactory.getLogger(LDAPAdminUserSyncHelper.class);
	private AbstractSyncProcessor syncProcessor = null;
	private List<GroupVO> loginMethodGroups = null;
	private Map<String, List<String>> groupMembers = null;
	
	protected LDAPAdminUserSyncHelper(AbstractSyncProcessor syncProcessor)
	{
		this.syncProcessor = syncProcessor;
	}

	/**
	 * Returns all the Groups which have the current Login Method ID.
	 */
	protected List<GroupVO> getLoginMethodGroups() throws DAOException
	{
		// Loaded once per helper instance; later changes to groups during the same sync are not
		// seen.
		if (this.loginMethodGroups == null)
		{
			try
			{
				this.loginMethodGroups = UserAPI.getGroupsByLoginMethod(syncProcessor.loginMethod.getMethodId());
			}
			catch (NoDataFoundException ndfE)
			{
				// No groups for the login method is stored as an empty list, so the lookup is not
				// retried and callers need not handle null.
				this.loginMethodGroups = new ArrayList<GroupVO>(0);
			}
		}
		return this.loginMethodGroups;
	}
	
	/**
	 * Gets the users of every Login Method group from LDAP, keyed by group DN.
	 * The result is cached.
	 */
	protected Map<String,List<String>> getLDAPGroupUsers(LDAPConnection connection) throws Exception
	{
		// Built once and reused, so repeated user checks do not search LDAP again for every group.
		if (this.groupMembers == null)
		{
			List<GroupVO> lmGroups = getLoginMethodGroups();
			
			this.groupMembers = new HashMap<String,List<String>>(lmGroups.size());
			
			// Iterates the cached field, which the call above has just filled. Groups sharing a DN
			// overwrite each other's entry in the map.
			for (GroupVO loginMethodGroup: this.loginMethodGroups)
			{
				this.groupMembers.put(loginMethodGroup.getLdapGroupDN(), syncProcessor.getLDAPGroupUsers(connection, loginMethodGroup.getLdapGroupDN()));
			} 
		}
		return this.groupMembers;
	}
	
	/**
	 * Returns a Set of LDAP Group DNs that the provided LDAP User belongs to.
	 */
	protected Set<String> getUserGroups(LDAPConnection connection, LDAPUser user) throws Exception
	{	
		Set<String> groups = new HashSet<String>(10);
		
		if (syncProcessor.getSettings().isUseUserMembership())
		{
			groups = new HashSet<String>(syncProcessor.getLDAPUserGroups(connection, user.getDistinquishedName()));
		}
		else
		{
			Map<String,List<String>> groupMembers = this.getLDAPGroupUsers(connection);
			for (String key: groupMembers.keySet())
			{
				List<String> members = groupMembers.get(key);
				if (members.contains(user.getDistinquishedName()) ) 
				{
					groups.add(key);
				}
			}
		}
		return groups;
	}

	/**
	 * Returns a Set of LDAP User DNs that belong to the provided Group DN. This includes nested groups if enabled.
	 */
	protected Set<String> getGroupUsers(LDAPConnection connection, String groupDN) throws Exception
	{	
		Set<String> users = new HashSet<String>(10);
	
		// Mirrors the same choice made in AbstractSyncProcessor.getGroupUsers; keep the two
		// consistent.
		if (!syncProcessor.getSettings().isUseUserMembership())
		{	
			//The users are being retrieved directly by group
			users = new HashSet<String>(syncProcessor.getLDAPGroupUsers(connection, groupDN));
		}
		else
		{
			Set<String> groups = new HashSet<String>(10);
			groups.add(groupDN);
			if (syncProcessor.getSettings().isIncludeNestedGroups())
			{
				List<String> nestedGroups = syncProcessor.getLDAPGroupChildrenGroups(connection, groupDN);
				groups.addAll(nestedGroups);
			}
			
			users = syncProcessor.getLDAPUsersForGroups(connection, groups);
		}
		
		return users;
	}
	
	/**
	 * Adds a new user to the database and sets its authentication to use the Login Method
	 */
	protected UserVO addUser(LDAPUser ldapUser) throws Exception
	{
		UserVO userVO = null;
		// The user is created from the settings' template and bound to this login method, with
		// email taken from LDAP even when it is empty.
		userVO = UserAPI.addUser(new SystemSession(), ldapUser.getUsername(), ldapUser.getEmail(), syncProcessor.getSettings().getTemplateId(), syncProcessor.loginMethod.getMethodId());

		return userVO;
	}
	
	protected static ResourceBundle getBundle()
	{
		return ResourceBundle.getBundle("com.evtenia.dpa.ldap.LDAPSyncProcessorMessages", DPASettings.getCurrentSettings().getSystemLogLocale());
	}

}

/*
 * Carries out the per-user steps of an LDAP-to-web-user sync for a sync processor: finding a
 * user's LDAP groups or a group's users, creating web users from LDAP data, adding or removing
 * group membership, and disabling users. Lookups go either through the user membership search or
 * through each group's member list, depending on the processor's settings. The login method's web
 * groups and their LDAP member lists are loaded once and cached in fields, so one helper sees the
 * data as it was at its first lookup.
 */
package com.evtenia.dpa.ldap.sync;

import com.evtenia.dpa.Message;
import com.evtenia.commons.security.DefaultUserPrincipal;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationException;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.ldap.LDAPUser;
import com.evtenia.dpa.security.PolicyException;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.ga.core.webusers.WebUserAPI;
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

public class LDAPWebUserSyncHelper {

	private final static Logger LOGGER = LoggerFactory.getLogger(LDAPWebUserSyncHelper.class);
	
	private AbstractSyncProcessor syncProcessor = null;
	/**
	 * Lazily filled caches that are only assigned while still null, so they are never reloaded
	 * during the helper's life.
	 */
	private List<WebGroupVO> loginMethodWebGroups = null;
	private Map<String, List<String>> groupMembers = null;
	
	protected LDAPWebUserSyncHelper(AbstractSyncProcessor syncProcessor) {
		this.syncProcessor = syncProcessor;
	}
	
	protected List<WebGroupVO> getLoginMethodWebGroups() throws DAOException {
		if (loginMethodWebGroups == null) {
			loginMethodWebGroups = RDBMSDAOFactory.getInstance().getWebGroupDAO().getGroupsByLoginMethod(syncProcessor.loginMethod.getMethodId(), true);
		}
		return(loginMethodWebGroups);
	}
	
	
	protected Map<String, List<String>> getLDAPGroupUsers(LDAPConnection con) throws Exception {
		if (groupMembers == null) {
			List<WebGroupVO> webGroups = getLoginMethodWebGroups();
			// Keyed by each group's LDAP DN; if two web groups share a DN, the later group's
			// member list replaces the earlier one.
			groupMembers = new HashMap<String, List<String>>(webGroups.size());
			
			List<String> lstGroupUsers = null;
			for (WebGroupVO webGroup : webGroups) {
				lstGroupUsers = syncProcessor.getLDAPGroupUsers(con, webGroup.getLdapGroupDN());
				groupMembers.put(webGroup.getLdapGroupDN(), lstGroupUsers);
			}
		}
		return groupMembers;
	}
	
	protected Set<String> getUserGroups(LDAPConnection con, LDAPUser ldapUser) throws Exception {
		Set<String> usersGroups = new HashSet<String>(10);
		// With user membership on, the groups come straight from a search on the user's DN;
		// otherwise each cached group's member list is scanned, so only groups tied to the login
		// method can match.
		if (syncProcessor.getSettings().isUseUserMembership()) { //use the user group membership search
			usersGroups = new HashSet<String>(syncProcessor.getLDAPUserGroups(con, ldapUser.getDistinquishedName()));
		}
		else { //retrieve the groups and dig through their members
			Map<String, List<String>> groupMembers = getLDAPGroupUsers(con);
			// The membership test uses String equality on the DN, so a member entry that differs
			// from the user's DN in case or spacing is not matched.
			for (String groupDN : groupMembers.keySet()) {
				//add to the list only if the group have the user in it
				if (groupMembers.get(groupDN).contains(ldapUser.getDistinquishedName())) {
					usersGroups.add(groupDN);
				}
			}
		}
		return(usersGroups);
	}
	
	protected Set<String> getGroupUsers(LDAPConnection con, String groupDN) throws Exception {
		Set<String> groupUsers = new HashSet<String>(10);
		//retrieve the user members of this group
		if (!syncProcessor.getSettings().isUseUserMembership()) { //use the group member search
			// This search goes straight to the directory on every call and does not use the cache
			// filled by getLDAPGroupUsers.
			groupUsers = new HashSet<String>(syncProcessor.getLDAPGroupUsers(con, groupDN));
		}
		else { //retrieve the users belonging to this group (and if configure also its children groups)
			Set<String> lstGroups = new HashSet<String>(10);
			lstGroups.add(groupDN);
			
			// With nested groups on, child groups of groupDN are searched too; the set drops
			// duplicate DNs.
			if (syncProcessor.getSettings().isIncludeNestedGroups()) { //add also the child groups
				lstGroups.addAll(syncProcessor.getLDAPGroupChildrenGroups(con, groupDN));
			}
			groupUsers = syncProcessor.getLDAPUsersForGroups(con, lstGroups);
		}
		return(groupUsers);
	}
	
	
	/**
	 * The username policy check runs first, so a PolicyException stops the call before any web
	 * user is created. The template comes from the processor's settings and the login method from
	 * the processor.
	 */
	protected WebUserVO addWebUser(LDAPUser ldapUser) 
			throws PolicyException, WebUserCreationException, DAOException {  
		WebUserVO webUser = null;
		
		//validate the username against the username policy
		WebUserSecuritySettings.getCurrentSettings().getUsernamePolicy().validate(ldapUser.getUsername());
		
		webUser = WebUserCreationUtilities.createWebUserFromLDAP(ldapUser.getUsername(), ldapUser.getFirstName(), 
				ldapUser.getLastName(), ldapUser.getEmail(), ldapUser.getTelephone(), syncProcessor.getSettings().getTemplateId(), 
				syncProcessor.loginMethod.getMethodId());
		
		return(webUser);
	}
	
	/**
	 * Inserts the membership row first, then creates the group's variable-containing home
	 * directory paths under the user's resolved home directory. If directory creation throws, the
	 * membership already added is not undone.
	 */
	protected void addWebUserToGroup(WebUserVO webUser, WebGroupVO webGroup) throws Exception {
        //first add the user to the group
        RDBMSDAOFactory.getInstance().getWebGroupDAO().addUserToGroup(webGroup.getId(), webUser.getId());
        //then add the user to the needed file system directory
        DefaultUserPrincipal dup = new DefaultUserPrincipal();
	  	//first resolve the home directory if present
	  	ServiceFile srvHomeDir = WebUserCreationUtilities.resolveHomeDirectory(webUser, dup);

        ArrayList<Message> lstCreatedDir = new ArrayList<Message>();
        
        Set<String> webGroupPaths = getRelativePaths(webGroup.getHomeDirectory());
	  	//create the other needed directories
	  	WebUserCreationUtilities.createWebUserDirectoriesFromPaths(webUser, srvHomeDir, new ArrayList<String>(webGroupPaths), dup, lstCreatedDir);
	}
	
	protected void removeWebUserFromGroup(WebUserVO webUser, WebGroupVO webGroup) throws Exception {
		//remove the user from the web group
        RDBMSDAOFactory.getInstance().getWebGroupDAO().removeUserFromGroup(webGroup.getId(), webUser.getId());
	}
	
	protected void disableWebUser(WebUserVO webUser) throws Exception {
		// Runs under a system session, with the reason text taken from the sync bundle key
		// text.userNotFound.
		WebUserAPI.disableUser(new SystemSession(), webUser, LDAPWebUserSyncHelper.getBundle().getString("text.userNotFound"), true);
	}

	/**
	 * Walks a virtual file tree depth first and gathers each path that contains variables into a
	 * set, so repeated paths appear once. A FILE node returns an empty set and its children are
	 * not visited. For example, a folder without variables that has one child folder with
	 * variables yields just the child's path.
	 */
	protected Set<String> getRelativePaths(VirtualFileVO virtualFile){
		Set<String> relativePathsSet = new HashSet<String>();

	  	if (virtualFile.getType().equals(VirtualFileVO.VirtualFileType.FILE)) {
	  		return(relativePathsSet);
	  	}

		//relative path check for virtual file
		//getPath
		if(virtualFile.getPath() != null && WebUserCreationUtilities.doesPathContainVariables(virtualFile.getPath())){
			relativePathsSet.add(virtualFile.getPath());
		}
		//getChildren
		if(virtualFile.getChildren() != null) {
		  	for(VirtualFileVO childVF : virtualFile.getChildren()) {
  				Set<String> relativePathsSetForFile = getRelativePaths(childVF);
  				if(relativePathsSetForFile.size() > 0){
  					relativePathsSet.addAll(relativePathsSetForFile); 	
  				}
		  	}
		}
		return(relativePathsSet);
	}
	
	
	protected static ResourceBundle getBundle(){
		// Resolved on each call with the system log locale from the current settings.
		return ResourceBundle.getBundle("com.evtenia.dpa.ldap.LDAPSyncProcessorMessages", DPASettings.getCurrentSettings().getSystemLogLocale());
	}
}

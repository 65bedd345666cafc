package com.evtenia.ga.ui.admin.agent;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.agent.AgentPermissionAPI;
import com.evtenia.ga.core.agent.AgentType;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.role.AgentPermission;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages the "permissions" of individual users to an agent
 *
 */
public class AgentUserPermissionPicker {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(AgentUserPermissionPicker.class);
	private AgentPermission selectedUserPermission = null;
	private List<AgentPermission> selectedUsers = null;
	private List<SelectItem> availableUsers = null;
	private String selectedUser = null;
	private AgentType agentType = null;
	private int agentId = 0;
	private DomainVO domain = null;
	
	/**
	 * Create a new AgentUserPermissionPicker.
	 * 
	 * @param agentId
	 * @param agentType
	 * @param domain
	 */
	public AgentUserPermissionPicker(int agentId, AgentType agentType, DomainVO domain) {
		
		this.agentType = agentType;
		this.agentId = agentId;
		this.domain = domain;
		
		// The selected users must be loaded first; addUser iterates selectedUsers and would fail
		// on null.
		loadSelectedUsers();
		loadAvailableUsers();
	}
	
	public List<AgentPermission> getSelectedUsers() {
		return selectedUsers;
	}

	public void setSelectedUsers(List<AgentPermission> selectedUsers) {
		this.selectedUsers = selectedUsers;
	}

	public AgentPermission getSelectedUserPermission() {
		return selectedUserPermission;
	}

	public void setSelectedUserPermission(AgentPermission selectedUserPermission) {
		this.selectedUserPermission = selectedUserPermission;
	}

	public List<SelectItem> getAvailableUsers() {
		return availableUsers;
	}

	public void setAvailableUsers(List<SelectItem> availableUsers) {
		this.availableUsers = availableUsers;
	}

	public DomainVO getDomain() {
		return domain;
	}

	public void setDomain(DomainVO domain) {
		this.domain = domain;
	}

	public String getSelectedUser() {
		return selectedUser;
	}

	public void setSelectedUser(String selectedUser) {
		this.selectedUser = selectedUser;
	}

	/**
	 * Returns a message that describes the permissions that will be
	 * removed if the delete is committed. This message is usually used
	 * on modal dialogs. Returns an empty string if no permission is
	 * selected.
	 * 
	 * @return Returns a String.
	 */
	public String getDeleteUserMessage() {
		if(selectedUserPermission != null) {
			return MessageFormat.format(getBundleString("confirm.delete.user"), 
					selectedUserPermission.getName());
		}
		
		return "";
	}
	
	/**
	 * Adds a user to the set of users that have permissions to the agent
	 */
	public void addUser() {				
		try {
			UserVO vo = null;
			// findUser may signal absence by throwing or by returning null; both end at the null
			// check below.
			try {
				vo = UserAPI.findUser(new SystemSession(), selectedUser, false, true);				
			} catch (NoDataFoundException ndfe) {
				//Exception ignored and we'll handle below
			} 
			
			if(vo == null) {
				UIUtilities.addError(MessageFormat.format(getBundleString("error.userNotFound"), selectedUser));
				return;
			}
			
			
			boolean found = false;
			for(DomainVO vo1: vo.getDomains()) {
				// Domains are compared by id, so a user must belong to the same domain the agent
				// was opened in.
				if(vo1.getId() == domain.getId()) {
					found = true;
					break;
				}
			}
			
			if(!found) {
				UIUtilities.addError(MessageFormat.format(getBundleString("error.userNotFound"), selectedUser));
				return;
			}
			
			AgentPermission permission = null;
			
			for (Iterator<AgentPermission> iterator = selectedUsers.iterator(); iterator.hasNext();) {
				permission = iterator.next();
				// Duplicates are detected by user name, not id.
				if(permission.getName().equals(vo.getName())) {
					UIUtilities.addError(MessageFormat.format(getBundleString("error.userAlreadyExists"), selectedUser));
					return;
				}				
			}
			
			permission = new AgentPermission();
			permission.setId(vo.getId());
			permission.setJobManager(true);
			permission.setProjectDesigner(true);
			permission.setProjectExecutor(true);
			permission.setResourceManager(true);
			
			// The local add is replaced by the reload below, so only the saved permission
			// survives.
			selectedUsers.add(permission);		
		
			//save this one...
			AgentPermissionAPI.saveUserPermission(agentId, agentType, permission, AdminClientUIUtilities.getAdminUserSession());
			loadSelectedUsers();
			loadAvailableUsers();
			
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.userAdded"), selectedUser));
			
			// Cleared only on success, so a failed entry stays in the input for correction.
			selectedUser = "";
		} catch(DAOException de) {
			LOGGER.error(de.getMessage(), de);			
			UIUtilities.addError(de);
		}		
	}
	
	/**
	 * Loads the collection of users that have permissions.
	 */
	public void loadSelectedUsers() {
		try {
			selectedUsers = AgentPermissionAPI.getUserPermissions(agentId, agentType);
		} catch (DAOException de) {
			LOGGER.error(de.getMessage(), de);
			UIUtilities.addError(de);
		} 
	}
	
	/**
	 * Loads a collection of users that do not have permissions and are
	 * available to secure access to the agent
	 */
	public void loadAvailableUsers() {
		try {
			List<UserVO> availableUsers = AgentPermissionAPI.getAvailableUsers(agentId, agentType);
			
			this.availableUsers = new ArrayList<SelectItem>();			
			
			for(UserVO vo: availableUsers) {
				SelectItem item = new SelectItem();
				item.setLabel(vo.getName());
				item.setValue(vo.getId());
				this.availableUsers.add(item);
			}
						
		} catch (DAOException de) {
			LOGGER.error(de.getMessage(), de);
			UIUtilities.addError(de);
		} 
	}
	
	/**
	 * Stores the permission that was clicked
	 * @param event This is a reference to the event object that fired this
	 * method. It is used to get a reference to the object that the row
	 * represents.
	 */
	public void permissionRowClicked(ActionEvent event) {
		selectedUserPermission = (AgentPermission) TableUtilities.getSelectedRowObject(event);
	}

	/**
	 * Removes the user permission that was selected
	 * */
	public void removeUserPermission() {
		for(AgentPermission permission: selectedUsers) {
			if(selectedUserPermission.getId() == permission.getId()) {
				permission.setJobManager(false);
				permission.setProjectDesigner(false);
				permission.setProjectExecutor(false);
				permission.setResourceManager(false);
			}
		}
		
		try {
			AgentPermissionAPI.save(agentId, agentType, selectedUsers, new ArrayList<>(0), 
					AdminClientUIUtilities.getAdminUserSession());
		}
		catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}
			
		// The success message is shown even when the save above failed and an error was already
		// added.
		UIUtilities.addInfo(MessageFormat.format(getBundleString("info.userRemoved"), selectedUserPermission.getName()));
		
		loadSelectedUsers();
		loadAvailableUsers();
	}
	
	/**
	 * Case-insensitive prefix match over available user labels, e.g. "jo" matches "John" and
	 * "jordan"; results are sorted by natural String order, so uppercase sorts before lowercase.
	 */
	public List<String> completeUsers(String username) {
		List<String> returnValue = new ArrayList<String>();
		
		String value = null;
		for(SelectItem item: availableUsers) {
			value = item.getLabel().toLowerCase();
			if(value.startsWith(username.toLowerCase())) {
				returnValue.add(item.getLabel());
			}
		}
			
		Collections.sort(returnValue);
		return returnValue;
	}
	
	public static String getBundleString(String key) {
		ResourceBundle bundle = null;
					
		bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.agent.AgentPermissionPicker", AdminClientUIUtilities.getCurrentLanguage());
			
		return bundle.getString(key);
	}

}

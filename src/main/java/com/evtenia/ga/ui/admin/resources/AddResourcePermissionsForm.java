/*
 * Backs the page that grants permissions on one resource to a chosen set of users and groups. Two
 * dual-list pickers are filled lazily from the users and groups still available for the resource,
 * sorted, with empty target lists. On submit, the chosen permission names are encoded into one
 * int, and every picked user and group receives a ResourcePermission built from that same value.
 * After a save or a cancel, a new ResourcePermissionsForm for the same resource is put in the
 * request and the page navigates to the resource permissions view.
 */
package com.evtenia.ga.ui.admin.resources;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.core.resource.ResourcePermissions;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.data.db.role.ResourcePermission;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.comparator.StringValueComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddResourcePermissionsForm implements Serializable {
	private static final long serialVersionUID = -5915968793711923731L;
	private static final Logger LOGGER = LoggerFactory.getLogger(AddResourcePermissionsForm.class);
	private ResourceVO  resource =  null;    
	private DualListModel<UserVO> users =  null;
	private DualListModel<GroupVO> groups =  null;
	/**
	 * Names of the permissions to grant; the constructor preselects all of them from
	 * ResourcePermissions.
	 */
	private String[] permissions  =  null;
		
	public  AddResourcePermissionsForm(ResourceVO  resource) {
		this.resource =  resource;
		permissions = ResourcePermissions.getAllPermissions();
	}

	public  ResourceVO getResource() {
		return resource;
	}

	public  void setResource(ResourceVO resource) {
		this.resource =  resource;
	}

	public DualListModel<UserVO> getUsers() {
		// Loaded only when still null, so a model set by the page is kept as it is.
		if (users ==  null)
			loadUsers();
		return users;
	}

	public void setUsers(DualListModel<UserVO> users) {
		this.users = users;
	}

	public DualListModel<GroupVO> getGroups() {
		if (groups ==  null) loadGroups();
		return groups;
	}

	public void setGroups(DualListModel<GroupVO> groups) {
		this.groups = groups;
	}
	
	private void loadUsers() {
		try {
			List<UserVO> source =  ResourceAPI.getAvailableUsers(resource);
			// The available users are sorted with StringValueComparator, and the target list
			// starts empty, so no user is picked by default.
			Collections.sort(source, new StringValueComparator());
			List<UserVO> target = new ArrayList<UserVO>();
			users = new DualListModel<UserVO>(source, target);		
		} catch (DAOException e) {
			// The error is only logged; the page shows an empty picker and no message.
			LOGGER.error("Error retrieving available users for add resource permissions",e);
			//Just put an empty list
			users = new DualListModel<UserVO>();	
		}
	}
	
	private void loadGroups() {
		try {
			List<GroupVO> source =  ResourceAPI.getAvailableGroups(resource);
			// Sorted like the users, and the target list also starts empty.
			Collections.sort(source, new StringValueComparator());
			List<GroupVO> target = new ArrayList<GroupVO>();
			groups = new DualListModel<GroupVO>(source, target);		
		} catch (DAOException e) {
			LOGGER.error("Error retrieving available groups for add resource permissions",e);
			//Just put an empty list
			groups = new DualListModel<GroupVO>();	
		}
	}
	
	public String addPermissions() {
		// The users and groups fields are read directly here, so both pickers must already have
		// been loaded through their getters. The save goes ahead only when at least one user or
		// one group was moved to a target list.
		if (users.getTarget().size() < 1 && groups.getTarget().size() < 1 ) {
			UIUtilities.addError(getBundleString("error.selected"));
			return null;
		}
		// One encoded value is computed and applied to every selected user and group alike.
		int permissionCategory =  ResourcePermissions.encode(permissions);
		List<ResourcePermission> userPermissions =  new ArrayList<ResourcePermission>(users.getTarget().size());
		for (UserVO user: users.getTarget()) {
			userPermissions.add(mapPermissions(user.getId(),user.getName(),permissionCategory));}
		List<ResourcePermission> groupPermissions =  new ArrayList<ResourcePermission>(groups.getTarget().size());
		for (GroupVO group: groups.getTarget()) {
			groupPermissions.add(mapPermissions(group.getId(),group.getName(),permissionCategory));}
		try {
			// Users and groups are saved in a single call under the admin session; the new form in
			// the request lets the target view show the resource again.
			ResourceAPI.savePermissions(AdminClientUIUtilities.getAdminUserSession(), resource, userPermissions, groupPermissions);
			UIUtilities.addInfo(getBundleString("info.permissionsAdded"));
			ResourcePermissionsForm form =  new ResourcePermissionsForm(resource);
			UIUtilities.getRequest().setAttribute("resourcePermissionsForm",form);
			return "resourcePermissions";
		} catch(DAOException dao) {
			UIUtilities.addError(dao);
			LOGGER.error("Error adding resource permissions",dao);
			return null;
		}
	}
	
	/**
	 * Discards the picker selections and returns to the permissions view of the same resource
	 * without saving.
	 */
	public String cancel() {
		ResourcePermissionsForm form =  new ResourcePermissionsForm(resource);
		UIUtilities.getRequest().setAttribute("resourcePermissionsForm",form);
		return "resourcePermissions";
	}
	
	/**
	 * Copies the id and name, then sets each of the eight flags by testing the encoded value
	 * against one of the constants 1, 2, 4 and so on up to 128, from edit through to the
	 * permissions permission.
	 */
	private ResourcePermission mapPermissions(int id,String name,int permissionCategory){
		ResourcePermission p =  new ResourcePermission();
		p.setId(id);
		p.setName(name);
		p.setEditPermission(ResourcePermissions.isPermissionAllowed(1,permissionCategory));
		p.setDeletePermission(ResourcePermissions.isPermissionAllowed(2,permissionCategory));
		p.setExportPermission(ResourcePermissions.isPermissionAllowed(4,permissionCategory));
		p.setPromotePermission(ResourcePermissions.isPermissionAllowed(8,permissionCategory));
		p.setTestPermission(ResourcePermissions.isPermissionAllowed(16,permissionCategory));
		p.setViewPermission(ResourcePermissions.isPermissionAllowed(32,permissionCategory));
		p.setUsePermission(ResourcePermissions.isPermissionAllowed(64,permissionCategory));
		p.setPermissionsPermission(ResourcePermissions.isPermissionAllowed(128,permissionCategory));
		return p;
	}

	/**
	 * @return the permissions
	 */
	public String[] getPermissions() {
		return permissions;
	}

	/**
	 * @param permissions the permissions to set
	 */
	public void setPermissions(String[] permissions) {
		this.permissions = permissions;
	}
	
	/**
	 * Uses the admin interface locale from SystemInfo rather than the current user language.
	 */
	protected static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.resources.AddResourcePermissions", SystemInfo.getAdminInterfaceLocale()).getString(key);
 	}	
}

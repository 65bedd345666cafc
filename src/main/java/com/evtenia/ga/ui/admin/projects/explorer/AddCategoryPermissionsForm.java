package com.evtenia.ga.ui.admin.projects.explorer;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.category.CategoryAPI;
import com.evtenia.ga.core.project.ProjectPermissions;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.role.ProjectPermission;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.comparator.StringValueComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backing form class for adding category permissions.
 */

public class AddCategoryPermissionsForm {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(AddCategoryPermissionsForm.class);
	
	private CategoryVO category = null;									// category associated with the permissions
	private DualListModel<UserVO> users = null;							// the users associated with the category
	private DualListModel<GroupVO> groups = null;						// the groups associated with the category
	private String[] projectPermissions = null;							// the selected project permissions
	private String[] folderPermissions = null;							// the selected folder permissions
	private boolean applyToSubFolders = false;							// whether or not the permissions apply to sub-folders
	
	/**
	 * C'tor
	 * @param category Category associated with the permissions
	 */
	public AddCategoryPermissionsForm(CategoryVO category) {
		super();
		this.category = category;
		
		// initialize the permissions
		this.projectPermissions = ProjectPermissions.getProjectPermissions();
		this.folderPermissions = ProjectPermissions.getFolderPermissions();
	}
	
	/**
	 * Returns the category
	 * @return the category
	 */
	public CategoryVO getCategory() {
		return this.category;
	}
	
	/**
	 * Returns the project permissions
	 * @return the project permissions
	 */
	public String[] getProjectPermissions() {
		return this.projectPermissions;
	}
	
	/**
	 * Sets the project permissions
	 * @param projectPermissions the project permissions
	 */
	public void setProjectPermissions(String[] projectPermissions) {
		this.projectPermissions = projectPermissions;
	}
	
	/**
	 * Returns the folder permissions
	 * @return the folder permissions
	 */
	public String[] getFolderPermissions() {
		return this.folderPermissions;
	}
	
	/**
	 * Sets the folder permissions
	 * @param folderPermissions the folder permissions
	 */
	public void setFolderPermissions(String[] folderPermissions) {
		this.folderPermissions = folderPermissions;
	}
	
	/**
	 * Returns the apply to sub-folders flag
	 * @return the apply to sub-folders flag
	 */
	public boolean isApplyToSubFolders() {
		return applyToSubFolders;
	}
	
	/**
	 * Sets the apply to sub-folders flag
	 * @param applyToSubFolders the apply to sub-folders flag
	 */
	public void setApplyToSubFolders(boolean applyToSubFolders) {
		this.applyToSubFolders = applyToSubFolders;
	}
	
	/**
	 * Returns the users
	 * @return the users
	 */
	public DualListModel<UserVO> getUsers() {
		if (this.users == null) {
			// The user list is loaded lazily on first access and kept for the life of the form, so
			// the picker keeps its state across requests.
			loadUsers();
		}
		return this.users;
	}
	
	/**
	 * Sets the users
	 * @param users the users
	 */
	public void setUsers(DualListModel<UserVO> users) {
		this.users = users;
	}
	
	/**
	 * Returns the groups
	 * @return the groups
	 */
	public DualListModel<GroupVO> getGroups() {
		if (this.groups == null) {
			loadGroups();
		}
		return this.groups;
	}
	
	/**
	 * Sets the groups
	 * @param groups the groups
	 */
	public void setGroups(DualListModel<GroupVO> groups) {
		this.groups = groups;
	}
	
	/**
	 * Loads the users
	 */
	private void loadUsers() {
		try {
			List<UserVO> sourceList = CategoryAPI.getAvailableUsers(this.category);
			// sort the values
			Collections.sort(sourceList, new StringValueComparator());
			
			List<UserVO> targetList = new ArrayList<UserVO>();
			this.users = new DualListModel<UserVO>(sourceList, targetList);
		} 
		catch (DAOException e) {
			// A load failure leaves an empty picker, so validation then reports that nothing is
			// selected; unlike loadGroups, the error is not logged.
			this.users = new DualListModel<UserVO>();
		}
	}
	
	/**
	 * Loads the groups
	 */
	private void loadGroups() {
		try {
			List<GroupVO> sourceList = CategoryAPI.getAvailableGroups(this.category);
			// sort the values
			Collections.sort(sourceList, new StringValueComparator());
			
			List<GroupVO> targetList = new ArrayList<GroupVO>();
			this.groups = new DualListModel<GroupVO>(sourceList, targetList);
		} 
		catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			// The failure is logged and an empty picker is used, so the page still renders.
			this.groups = new DualListModel<GroupVO>();
		}
	}
	
	/**
	 * Adds the permissions.
	 * @return outcome for determining the next page.
	 */
	public String addPermissions() {
		// validate the input
		if (!validate()) {
			return null;
		}
		
		// determine the selected permissions
		int selectedPermissions = 0;
		for (String perm : this.projectPermissions) {
			// A value that is not numeric throws a NumberFormatException, which this method does
			// not catch.
			selectedPermissions += Integer.parseInt(perm);
		}
		for (String perm : this.folderPermissions) {
			selectedPermissions += Integer.parseInt(perm);
		}
		
		// map the list of users
		List<ProjectPermission> userTarget = new ArrayList<ProjectPermission>(this.users.getTarget().size());
		// Only the picked (target) side is saved, and every user and group receives the same
		// permission set.
		for (UserVO userVO : this.users.getTarget()) {
			userTarget.add(mapPermissions(userVO.getId(), userVO.getName(), selectedPermissions));
		}
		
		// map the list of groups
		List<ProjectPermission> groupTarget = new ArrayList<ProjectPermission>(this.groups.getTarget().size());
		for (GroupVO groupVO : this.groups.getTarget()) {
			groupTarget.add(mapPermissions(groupVO.getId(), groupVO.getName(), selectedPermissions));
		}
				
		try {
			// save the permissions
			CategoryAPI.savePermissions(AdminClientUIUtilities.getAdminUserSession(), this.category, userTarget, groupTarget, this.applyToSubFolders, true);
			UIUtilities.addInfo(getBundleString("permissions.info.permissionsAdded"));
			// The cached tree is dropped from the session so it is rebuilt with the new
			// permissions.
			UIUtilities.getSession().removeAttribute("categoryTree");
			
			// render the permissions page 
			CategoryPermissionsForm form = new CategoryPermissionsForm(this.category);
			UIUtilities.getRequest().setAttribute("categoryPermissionsForm", form);
			return "categoryPermissions";
		}
		catch (DAOException e) {
			AdminClientActions.handleUnexpectedError();
			LOGGER.error(e.getMessage(), e);
		}
		
		return null;
	}
	
	/**
	 * Validate the input.
	 * @return true if the validation succeeded or false if it failed.
	 */
	private boolean validate() {
		boolean success = true;
		
		// check the selected users and groups
		if (this.users.getTarget().size() == 0 && this.groups.getTarget().size() == 0) {
			success = false;
			UIUtilities.addError(getBundleString("permissions.error.selected"));
		}
		
		// check the selected permissions
		if (this.projectPermissions.length < 1 && this.folderPermissions.length < 1) {
			success = false;
			UIUtilities.addError(getBundleString("permissions.error.none"));
		}
		
		return success;
	}
	
	/**
	 * Maps the permissions.
	 * @param id User/group id.
	 * @param name Name of the user/group.
	 * @param permissions Permissions as a sum of bit flags.
	 * @return ProjectPermission containing the mapped permissions.
	 */
	private ProjectPermission mapPermissions(int id, String name, int permissions){
		ProjectPermission permission = new ProjectPermission();
		permission.setId(id);
		permission.setName(name);
		
		// Each flag tests one bit of the sum, from 1 up to 4096, so the values submitted by the
		// form must use these same powers of two.
		permission.setCreateProjectPermission(ProjectPermissions.isPermissionAllowed(1, permissions));
		permission.setEditProjectPermission(ProjectPermissions.isPermissionAllowed(2, permissions));
		permission.setMoveProjectPermission(ProjectPermissions.isPermissionAllowed(4, permissions));
		permission.setDeleteProjectPermission(ProjectPermissions.isPermissionAllowed(8, permissions));
		permission.setExecuteProjectPermission(ProjectPermissions.isPermissionAllowed(16, permissions));
		permission.setExportProjectPermission(ProjectPermissions.isPermissionAllowed(32, permissions));
		permission.setPromoteProjectPermission(ProjectPermissions.isPermissionAllowed(64, permissions));
		permission.setViewProjectPermission(ProjectPermissions.isPermissionAllowed(128, permissions));
		permission.setCreateFolderPermission(ProjectPermissions.isPermissionAllowed(256, permissions));
		permission.setEditFolderPermission(ProjectPermissions.isPermissionAllowed(512, permissions));
		permission.setDeleteFolderPermission(ProjectPermissions.isPermissionAllowed(1024, permissions));
		permission.setExportFolderPermission(ProjectPermissions.isPermissionAllowed(2048, permissions));
		permission.setManageFolderPermissionsPermission(ProjectPermissions.isPermissionAllowed(4096, permissions));
		
		return permission;
	}
	
	/**
	 * Utility method for getting strings from the resource bundle.
	 * @param key Key to use for looking up the resource.
	 * @return the resource string.
	 */
	protected static String getBundleString(String key) {
		// Unlike AddCategoryForm, this bundle uses the admin interface locale rather than the
		// user's language.
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.projects.AddCategoryPermissions", SystemInfo.getAdminInterfaceLocale());
		return bundle.getString(key);
	}
}

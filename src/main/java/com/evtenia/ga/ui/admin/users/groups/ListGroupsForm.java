package com.evtenia.ga.ui.admin.users.groups;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.security.LoginMethods;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.user.group.AdminClientGroupActions;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Groups list model.
 */
public class ListGroupsForm {
	private static Logger LOGGER = LoggerFactory.getLogger(ListGroupsForm.class);

	// Data Models
	private GroupDataModel groupDataModel = null;

	// Selected data related members
	private GroupVO[] selectedGroups = null;
	private GroupVO selectedGroup = null;

	/**
	 * Retrieves the list of groups to be displayed in the UI table.
	 */
	private synchronized void loadGroups() {
		Object groups = null;
		try {
			groups = UserAPI.getGroups(AdminClientUIUtilities
					.getAdminUserSession());
			// The raw cast relies on getGroups returning a List; anything else fails here with a
			// ClassCastException that is not caught.
			groupDataModel = new GroupDataModel((List) groups);
		} catch (NoDataFoundException e) {
			// An empty result is turned into an empty model, so the table renders with no rows and
			// the query is not repeated on each getter call.
			UIUtilities.addError(getBundleString("error.noGroupsFound"));
			groupDataModel = new GroupDataModel(new ArrayList<>());
		} catch (DAOException e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Add Group.
	 * 
	 * @return outcome for navigation
	 */
	public String addGroup() {
		// When the login cache reports enhanced admin LDAP support, the user first picks how to
		// add the group; the selection form is put on the request for that page.
		if (LoginMethods.getCache().isEnhancedAdminUserLDAPSupported()) {
			AddGroupSelectionForm form = new AddGroupSelectionForm();
			UIUtilities.getRequest().setAttribute("addGroupSelectionForm", form);
			return "addGroupSelection";
		} else {
			return "addGroup";
		}
	}

	/**
	 * View Group
	 * 
	 * @return outcome for navigation
	 */
	public String viewGroup() {
		GroupVO detailedGroupVO = new GroupVO();
		try {
			// get group details retrieval form session and forward to view
			// screen
			detailedGroupVO = UserAPI.getGroupDetails(
					AdminClientUIUtilities.getAdminUserSession(),
					selectedGroup, true);
			ViewGroupForm viewGroupForm = new ViewGroupForm();
			viewGroupForm.setGroupVO(detailedGroupVO);
			UIUtilities.getRequest().setAttribute("viewGroupForm", viewGroupForm);
			// Selections are cleared only after the details load, so a failed load keeps the row
			// selected for a retry.
			resetSelections();
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
			// Returning null keeps the user on the list page with the error shown.
			return null;
		}

		return "viewGroup";
	}

	/**
	 * Edit Group
	 * 
	 * @return outcome for navigation
	 */
	public String editGroup() {
		GroupVO detailedGroupVO = new GroupVO();
		try {
			// get group details retrieval form session and forward to edit
			// screen
			detailedGroupVO = UserAPI.getGroupDetails(
					AdminClientUIUtilities.getAdminUserSession(),
					selectedGroup, true);
			EditGroupForm editGroupForm = new EditGroupForm();
			editGroupForm.setGroupVO(detailedGroupVO);
			UIUtilities.getRequest().setAttribute("editGroupForm", editGroupForm);
			// Same order as viewGroup: clear selections only once the edit form has been built.
			resetSelections();
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
			return null;
		}

		return "editGroup";
	}

	/**
	 * Delete Group
	 * 
	 * @return outcome for navigation
	 */
	public String deleteGroup() {
		// The permission check is repeated here because a disabled checkbox or hidden link does
		// not stop a posted action; system groups always fail this check.
		if (isDeleteUserGroupAllowed(selectedGroup)) {
			AdminClientGroupActions.deleteGroups(new GroupVO[] { selectedGroup });
		} else {
			UIUtilities
			.addError(CommonAdminMessages
					.getUIString("error.unauthorized",
							AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}
		// Only reached after a delete was attempted; on refusal the selection is kept so the user
		// can change it.
		resetSelections();
		// Clearing the model makes the next render reload the list, so deleted groups disappear
		// from the table.
		groupDataModel = null;
		return null;
	}

	/**
	 * Delete Groups
	 * 
	 * @return outcome for navigation
	 */
	public String deleteGroups() {
		if (isDeleteUserGroupsAllowed()) {
			AdminClientGroupActions.deleteGroups(selectedGroups);
		} else {
			UIUtilities
			.addError(CommonAdminMessages
					.getUIString("error.unauthorized",
							AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}
		resetSelections();
		groupDataModel = null;
		return null;
	}

	/**
	 * Change History
	 * 
	 * @return outcome for navigation
	 */
	public String changeHistory() {
		GroupChangeHistoryForm groupChangeHistoryForm = new GroupChangeHistoryForm(
				selectedGroup);
		UIUtilities.getRequest().setAttribute("groupChangeHistoryForm",
				groupChangeHistoryForm);
		resetSelections();
		// The history form decides the navigation outcome itself.
		return groupChangeHistoryForm.getNavigationRule();
	}

	/**
	 * Sets the selected group click event
	 * 
	 * @param event
	 *            The event that provides user group selection
	 */
	public void groupClicked(ActionEvent event) {
		// Records the row the action link was clicked on; view, edit, delete and history all act
		// on this group.
		selectedGroup = (GroupVO) TableUtilities.getSelectedRowObject(event);
	}

	// --- Getter Functions ---
	/**
	 * Retrieves the group data model as displayed in a table UIComponent.
	 * 
	 * @return GroupDataModel representing the list of groups to display
	 *         in the view.
	 */
	public GroupDataModel getGroupDataModel() {
		// Lazy load: the model is fetched once and reused until a delete sets it back to null.
		if (groupDataModel == null) {
			loadGroups();
		}
		return groupDataModel;
	}

	/**
	 * Gets the selected group
	 * 
	 * @return The selected group
	 */
	public GroupVO getSelectedGroup() {
		return selectedGroup;
	}

	/**
	 * Sets the selected group
	 * 
	 * @param selectedGroup
	 *            The selected group
	 */
	public void setSelectedGroup(GroupVO selectedGroup) {
		this.selectedGroup = selectedGroup;
	}

	/**
	 * Obtains the selected groups.
	 * 
	 * @return GroupVO[] The list of selected groups
	 */
	public GroupVO[] getSelectedGroups() {
		return selectedGroups;
	}

	/**
	 * Sets the selected groups.
	 * 
	 * @param selectedGroups
	 *            The list of selected groups
	 */
	public void setSelectedGroups(GroupVO[] selectedGroups) {
		this.selectedGroups = selectedGroups;
	}

	/**
	 * Resets the current selections in Groups.
	 */
	private void resetSelections() {
		this.selectedGroup = null;
		this.selectedGroups = null;
	}

	private String getBundleString(String key) {
		// Get the groups list bundle
		ResourceBundle resBundle = ResourceBundle.getBundle(
				"com.evtenia.ga.ui.admin.users.groups.ListGroups",
				AdminClientUIUtilities.getCurrentLanguage());
		// Throws MissingResourceException if the key is absent from the bundle.
		return resBundle.getString(key);
	}

	/**
	 * Determines if the More Actions column should be rendered for the user
	 * group listed on the page.
	 * 
	 * @param groupVO
	 * @return boolean
	 */
	public boolean isMoreActionsRendered(GroupVO groupVO) {
		// The More Actions column is shown if any single row action is allowed.
		if (groupVO != null)
			return isEditUserGroupAllowed(groupVO)
					|| isViewUserGroupAllowed(groupVO)
					|| isDeleteUserGroupAllowed(groupVO)
					|| isChangeHistoryAllowed(groupVO);
		return false;
	}

	/**
	 * Determines if the user has access to add a user group.
	 * 
	 * @return boolean
	 */
	public boolean isAddUserGroupAllowed() {
		return AdminClientUIUtilities
				.doesUserHaveAction(IAMAction.USERGROUPS_CREATE);
	}

	/**
	 * Determines if the user has access to edit a particular user group.
	 * 
	 * @param userGroup
	 * @return boolean
	 */
	public boolean isEditUserGroupAllowed(GroupVO userGroup) {
		if (userGroup != null)
			return AdminClientUIUtilities.doesUserHaveUserGroupAction(
					IAMAction.USERGROUPS_EDIT, userGroup);
		return false;
	}

	/**
	 * Determines if the user has access to view a particular user group.
	 * 
	 * @param userGroup
	 * @return boolean
	 */
	public boolean isViewUserGroupAllowed(GroupVO userGroup) {
		if (userGroup != null)
			return AdminClientUIUtilities.doesUserHaveUserGroupAction(
					IAMAction.USERGROUPS_VIEW, userGroup);
		return false;
	}

	/**
	 * Determines if the user has access to delete a particular user group.
	 * 
	 * @param userGroup
	 * @return boolean
	 */
	public boolean isDeleteUserGroupAllowed(GroupVO userGroup) {
		// system groups can't be deleted via UI
		if (userGroup != null && !userGroup.isSystemGroup())
			return AdminClientUIUtilities.doesUserHaveUserGroupAction(
					IAMAction.USERGROUPS_DELETE, userGroup);
		return false;
	}

	/**
	 * Checks to see if the 'Change History' action link should be rendered.
	 * 
	 * @param userGroup
	 *            The UserGroupVO the change history is for.
	 * @return boolean 'true' if the link should be active, otherwise 'false'.
	 */
	public boolean isChangeHistoryAllowed(GroupVO userGroup) {
		// Change history uses the same permission as viewing the group.
		if (userGroup != null)
			return isViewUserGroupAllowed(userGroup);
		return false;
	}

	/**
	 * Checks to see if the 'Check Box' action link should be rendered.
	 * 
	 * @param userGroup
	 *            The GroupVO for which check box has to be checked
	 * @return boolean 'false' if the link should be active, otherwise 'true'.
	 */
	public boolean isCheckboxDisabled(GroupVO userGroup) {
		// A null group leaves the checkbox enabled; otherwise it is disabled exactly when the
		// group cannot be deleted.
		if (userGroup != null)
			return !isDeleteUserGroupAllowed(userGroup);
		return false;
	}

	/**
	 * Gives user the access to delete the selected user groups
	 * 
	 * @return boolean 'true' if delete groups are allowed, 'false' if user has
	 *         no privilege to delete even one selected group
	 */
	public boolean isDeleteUserGroupsAllowed() {
		// A null or empty selection counts as not allowed, so deleting with nothing checked shows
		// the unauthorized error.
		if (selectedGroups != null && selectedGroups.length > 0) {
			// One group the user may not delete blocks the whole batch; no partial delete is done.
			for (GroupVO selectedGroup : selectedGroups)
				if (!isDeleteUserGroupAllowed(selectedGroup))
					return false;
			return true;
		}
		return false;
	}
}

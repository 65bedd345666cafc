package com.evtenia.ga.ui.admin.users;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.user.AdminClientUserActions;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Admin users list: the table of AdminUserUI rows and the row actions that hand a user on to the
 * view, edit and references forms or to the user actions (delete, reset password).
 */
public class ListUsersForm implements Serializable {

	private static final long serialVersionUID = 4319527717064021398L;

	private static Logger LOGGER = LoggerFactory.getLogger(ListUsersForm.class);

	/**
	 * Null means not loaded. getUsers loads on first use, and setting this back to null makes the
	 * next render reload.
	 */
	private List<AdminUserUI> users = null;

	private AdminUserUI selectedUser = null;

	private String password1 = null;
	private String password2 = null;

	private void loadUsers() {
		users = new ArrayList<AdminUserUI>();
		try {
			for (UserVO vo : UserAPI.getUsers(AdminClientUIUtilities.getAdminUserSession())) {
				users.add(new AdminUserUI(vo));
			}
		} catch (NoDataFoundException e) {
			// no users: empty table
		} catch (DAOException e) {
			// users is already non-null here, so a failed load is not retried on the next call.
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}
	}

	public List<AdminUserUI> getUsers() {
		if (users == null) {
			loadUsers();
		}
		return users;
	}

	public void userClicked(ActionEvent event) {
		// The actions below read this selection; each needs a row clicked first.
		selectedUser = (AdminUserUI) TableUtilities.getSelectedRowObject(event);
	}

	public AdminUserUI getSelectedUser() {
		return selectedUser;
	}

	public String viewUser() {
		try {
			// Details are read fresh rather than taken from the row.
			UserVO vo = UserAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(),
					selectedUser.getVo(), true);
			ViewUserForm form = new ViewUserForm();
			form.setUserVO(vo);
			form.setConsolidatedRoles(
					UserAPI.getConsolidatedRoles(AdminClientUIUtilities.getAdminUserSession(), vo));
			// Handed to the next page as a request attribute; returning null on error stays on the
			// list.
			UIUtilities.getRequest().setAttribute("viewUserForm", form);
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
			return null;
		}
		return "viewUser";
	}

	public String editUser() {
		try {
			UserVO vo = UserAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(),
					selectedUser.getVo(), true);
			EditUserForm form = new EditUserForm();
			form.setUserVO(vo);
			UIUtilities.getRequest().setAttribute("editUserForm", form);
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
			return null;
		}
		return "editUser";
	}

	/**
	 * The monitors, schedules, Secure Forms, triggers and SLAs that run as the user.
	 */
	public String viewReferences() {
		try {
			UserVO vo = UserAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(),
					selectedUser.getVo(), true);
			UIUtilities.getRequest().setAttribute("adminUserReferenceForm", new AdminUserReferenceForm(vo));
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
			return null;
		}
		return "adminUserReference";
	}

	public String deleteUser() {
		if (AdminClientUserActions.deleteUsers(Collections.singletonList(selectedUser.getVo()))
				.isSuccessful()) {
			// Clearing users makes the table reload without the deleted user.
			selectedUser = null;
			users = null;
		}
		return null;
	}

	public String resetPassword() {
		if (AdminClientUserActions.resetPassword(selectedUser.getVo(), password1, password2)
				.isSuccessful()) {
			// On failure the selection stays, so the reset can be tried again.
			selectedUser = null;
		}
		// Cleared whether or not the reset worked, so the passwords are not kept in the form.
		password1 = null;
		password2 = null;
		return null;
	}

	public String getPassword1() {
		return password1;
	}

	public void setPassword1(String password1) {
		this.password1 = password1;
	}

	public String getPassword2() {
		return password2;
	}

	public void setPassword2(String password2) {
		this.password2 = password2;
	}
}

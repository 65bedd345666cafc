/*
 * Holds the data for a modal showing one admin user. It is built either with the found UserVO or
 * with an error text when the user could not be found. It gates the view on the current admin's
 * USERS_VIEW permission.
 */
package com.evtenia.ga.ui.admin.users;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.io.Serializable;

public class ViewAdminUserModalForm implements Serializable {

	private static final long serialVersionUID = 3036408503128877674L;
	
	private UserVO user = null;
	private String userNotFoundError = null;
	
	public ViewAdminUserModalForm() {
	}
	
	public ViewAdminUserModalForm(UserVO user) {
		this.user = user;
	}
	
	public ViewAdminUserModalForm(String userNotFoundError) {
		this.userNotFoundError = userNotFoundError;
	}
	
	/**
	 * @return the userNotFoundError
	 */
	public String getUserNotFoundError() {
		return userNotFoundError;
	}

	/**
	 * @param userNotFoundError the userNotFoundError to set
	 */
	public void setUserNotFoundError(String userNotFoundError) {
		this.userNotFoundError = userNotFoundError;
	}
	
	/**
	 * @return the user
	 */
	public UserVO getUser() {
		return this.user;
	}
	
	public boolean isViewUsersAllowed() {
		// Needs both a loaded user and the USERS_VIEW action, so a form built from an error
		// message returns false.
		return this.user != null && AdminClientUIUtilities.doesUserHaveAction(IAMAction.USERS_VIEW);
	}

}

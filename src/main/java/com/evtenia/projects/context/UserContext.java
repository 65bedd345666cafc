package com.evtenia.projects.context;

import java.util.ArrayList;
import java.util.List;

/**
 * The user a job runs for: id, name, encrypted password and role ids.
 */
public class UserContext {
	private int userId;
	private String userName;
	private String encryptedPassword;
	/**
	 * Starts empty, so getRoleIds returns null only after setRoleIds(null). The list is shared,
	 * not copied.
	 */
	private List<Integer> roleIds = new ArrayList<Integer>();

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getEncryptedPassword() {
		return encryptedPassword;
	}

	public void setEncryptedPassword(String encryptedPassword) {
		this.encryptedPassword = encryptedPassword;
	}

	public List<Integer> getRoleIds() {
		return roleIds;
	}

	public void setRoleIds(List<Integer> roleIds) {
		this.roleIds = roleIds;
	}
}

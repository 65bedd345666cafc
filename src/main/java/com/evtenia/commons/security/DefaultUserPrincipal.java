package com.evtenia.commons.security;

import java.sql.Timestamp;

/**
 * A signed-in admin user, with the profile details and file manager rights of the account.
 */
public class DefaultUserPrincipal extends DefaultPrincipal {

	private static final long serialVersionUID = 1L;

	private String description = null;
	private String email = null;
	/**
	 * Null until a login time is set.
	 */
	private Timestamp lastLoginDate = null;
	private String homeDirectory = null;
	/**
	 * False by default, so the user is only limited to the home directory once this is set.
	 */
	private boolean restrictedToHomeDir = false;
	/**
	 * A set of permission bits; the default 0 has no bits set.
	 */
	private int filePermissions = 0;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Timestamp getLastLoginDate() {
		return lastLoginDate;
	}

	public void setLastLoginDate(Timestamp lastLoginDate) {
		this.lastLoginDate = lastLoginDate;
	}

	public String getHomeDirectory() {
		return homeDirectory;
	}

	public void setHomeDirectory(String homeDirectory) {
		this.homeDirectory = homeDirectory;
	}

	public boolean isRestrictedToHomeDir() {
		return restrictedToHomeDir;
	}

	public void setRestrictedToHomeDir(boolean restrictedToHomeDir) {
		this.restrictedToHomeDir = restrictedToHomeDir;
	}

	/**
	 * Returns the file manager permission bits of the user.
	 */
	public int getFilePermissions() {
		return filePermissions;
	}

	public void setFilePermissions(int filePermissions) {
		this.filePermissions = filePermissions;
	}
}

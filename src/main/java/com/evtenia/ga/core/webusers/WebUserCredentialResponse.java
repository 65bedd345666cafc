package com.evtenia.ga.core.webusers;

import com.evtenia.commons.crypto.PasswordHashAlgorithm;

/**
 * The stored credentials of a web user, read for a login check: the password hash and its
 * algorithm.
 */
public class WebUserCredentialResponse {

	private int userId = 0;
	private String userName = null;
	private String hashedPassword = null;
	/**
	 * Names the scheme that made hashedPassword, and a check must hash with the same one. Unlike
	 * the admin user response, this has no password expiry flag.
	 */
	private PasswordHashAlgorithm passwordHashAlgorithm = null;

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

	public String getHashedPassword() {
		return hashedPassword;
	}

	public void setHashedPassword(String hashedPassword) {
		this.hashedPassword = hashedPassword;
	}

	public PasswordHashAlgorithm getPasswordHashAlgorithm() {
		return passwordHashAlgorithm;
	}

	public void setPasswordHashAlgorithm(PasswordHashAlgorithm passwordHashAlgorithm) {
		this.passwordHashAlgorithm = passwordHashAlgorithm;
	}
}

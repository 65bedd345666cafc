/*
 * Holds one password-history entry: a hashed password paired with its PasswordHashAlgorithm, so
 * the two are read back together.
 */
package com.evtenia.dpa.dao;

import com.evtenia.commons.crypto.PasswordHashAlgorithm;

public class WebUserPasswordHistoryVO {
	
	/**
	 * Both fields start null and the setters accept any value, so readers must handle an entry
	 * with either field unset.
	 */
	private String hashedPassword = null;
	private PasswordHashAlgorithm passwordHashAlgorithm = null;
	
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

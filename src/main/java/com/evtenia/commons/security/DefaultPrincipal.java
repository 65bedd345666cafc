package com.evtenia.commons.security;

import java.io.Serializable;
import java.security.Principal;

/**
 * A signed-in user: id, name and the credentials that jobs run with on the user's behalf (the
 * password and the encrypted secret key).
 */
public class DefaultPrincipal implements Principal, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The id is 0 until set.
	 */
	private int id = 0;
	private String name = null;
	private String password = null;
	private String encryptedSecretKey = null;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEncryptedSecretKey() {
		return encryptedSecretKey;
	}

	public void setEncryptedSecretKey(String encryptedSecretKey) {
		this.encryptedSecretKey = encryptedSecretKey;
	}

	@Override
	public String toString() {
		// Only the name is given, which leaves the password and the key out of the string form.
		return name;
	}
}

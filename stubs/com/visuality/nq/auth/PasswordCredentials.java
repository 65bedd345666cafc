/*
 * Stand-in for the unserved JNQ SMB client library (package com.visuality.nq): user name, password
 * and domain that a Mount logs on with. The SMB work is handed on to jcifs.
 */
package com.visuality.nq.auth;

public class PasswordCredentials {

	private final String user;
	private final String password;
	private final String domain;

	public PasswordCredentials(String user, String password, String domain) {
		this.user = user;
		this.password = password;
		this.domain = domain;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public String getDomain() {
		return domain;
	}
}

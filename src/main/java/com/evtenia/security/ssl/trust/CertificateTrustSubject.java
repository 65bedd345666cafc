package com.evtenia.security.ssl.trust;

/**
 * The account a certificate is presented for: its user name and e-mail address.
 */
public class CertificateTrustSubject {
	/**
	 * Either field may stay null; a check asked for against a null value fails.
	 */
	private String username;
	private String email;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}

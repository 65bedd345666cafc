package com.evtenia.commons.net;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * The JVM's default authenticator, answering proxy servers' requests for credentials with the
 * ones set last. It is installed on first use.
 */
public final class ProxyAuthenticator extends Authenticator {

	private static final ProxyAuthenticator INSTANCE = new ProxyAuthenticator();

	static {
		// Loading this class replaces whatever default authenticator the JVM had, and the first
		// getInstance call is what loads it.
		Authenticator.setDefault(INSTANCE);
	}

	private volatile PasswordAuthentication credentials = null;

	private ProxyAuthenticator() {
	}

	public static ProxyAuthenticator getInstance() {
		return INSTANCE;
	}

	/**
	 * Sets the credentials; an empty user name clears them.
	 */
	public void setCredentials(String user, String password) {
		if (user == null || user.length() == 0) {
			credentials = null;
		} else {
			credentials = new PasswordAuthentication(user, password == null ? new char[0] : password.toCharArray());
		}
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		// Any requestor other than a proxy gets null, so these credentials are only offered to
		// proxies.
		return getRequestorType() == RequestorType.PROXY ? credentials : null;
	}
}

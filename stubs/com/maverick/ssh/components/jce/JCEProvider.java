/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

import java.security.SecureRandom;

/**
 * Access to the JCE.
 */
public final class JCEProvider {
	private static final SecureRandom RANDOM = new SecureRandom();

	private JCEProvider() {
	}

	public static SecureRandom getSecureRandom() {
		return RANDOM;
	}
}

/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

import com.maverick.ssh.components.SshPublicKey;

/**
 * The x509v3-sign-rsa public key algorithm.
 */
public class SshX509RsaPublicKey extends SshPublicKey {
	public SshX509RsaPublicKey() {
		super("x509v3-sign-rsa", "RSA", "SHA1withRSA", null);
	}
}

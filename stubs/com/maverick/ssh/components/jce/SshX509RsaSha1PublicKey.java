/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

import com.maverick.ssh.components.SshPublicKey;

/**
 * The x509v3-sign-rsa-sha1 public key algorithm.
 */
public class SshX509RsaSha1PublicKey extends SshPublicKey {
	public SshX509RsaSha1PublicKey() {
		super("x509v3-sign-rsa-sha1", "RSA", "SHA1withRSA", null);
	}
}

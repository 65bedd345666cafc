/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

import com.maverick.ssh.components.SshPublicKey;

import java.security.interfaces.RSAPublicKey;

/**
 * The ssh-rsa public key algorithm.
 */
public class Ssh2RsaPublicKey extends SshPublicKey {
	public Ssh2RsaPublicKey() {
		super("ssh-rsa", "RSA", "SHA1withRSA", null);
	}

	public Ssh2RsaPublicKey(RSAPublicKey key) {
		super("ssh-rsa", "RSA", "SHA1withRSA", key);
	}
}

/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

import com.maverick.ssh.components.SshPublicKey;

/**
 * The rsa-sha2-256 public key algorithm.
 */
public class Ssh2RsaPublicKeySHA256 extends SshPublicKey {
	public Ssh2RsaPublicKeySHA256() {
		super("rsa-sha2-256", "RSA", "SHA256withRSA", null);
	}
}

/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

import com.maverick.ssh.components.SshPublicKey;

/**
 * The rsa-sha2-512 public key algorithm.
 */
public class Ssh2RsaPublicKeySHA512 extends SshPublicKey {
	public Ssh2RsaPublicKeySHA512() {
		super("rsa-sha2-512", "RSA", "SHA512withRSA", null);
	}
}

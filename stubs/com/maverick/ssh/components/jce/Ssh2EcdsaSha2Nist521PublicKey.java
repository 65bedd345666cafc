/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

import com.maverick.ssh.components.SshPublicKey;

import java.security.interfaces.ECPublicKey;

/**
 * The ecdsa-sha2-nistp521 public key algorithm.
 */
public class Ssh2EcdsaSha2Nist521PublicKey extends SshPublicKey {
	public Ssh2EcdsaSha2Nist521PublicKey() {
		super("ecdsa-sha2-nistp521", "EC", "SHA512withECDSA", null);
	}

	public Ssh2EcdsaSha2Nist521PublicKey(ECPublicKey key) {
		super("ecdsa-sha2-nistp521", "EC", "SHA512withECDSA", key);
	}
}

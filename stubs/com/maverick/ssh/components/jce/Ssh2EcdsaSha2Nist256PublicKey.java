/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

import com.maverick.ssh.components.SshPublicKey;

import java.security.interfaces.ECPublicKey;

/**
 * The ecdsa-sha2-nistp256 public key algorithm.
 */
public class Ssh2EcdsaSha2Nist256PublicKey extends SshPublicKey {
	public Ssh2EcdsaSha2Nist256PublicKey() {
		super("ecdsa-sha2-nistp256", "EC", "SHA256withECDSA", null);
	}

	public Ssh2EcdsaSha2Nist256PublicKey(ECPublicKey key) {
		super("ecdsa-sha2-nistp256", "EC", "SHA256withECDSA", key);
	}
}

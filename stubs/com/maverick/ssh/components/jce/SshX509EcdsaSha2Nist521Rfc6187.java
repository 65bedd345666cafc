/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

import com.maverick.ssh.components.SshPublicKey;

/**
 * The x509v3-ecdsa-sha2-nistp521 public key algorithm.
 */
public class SshX509EcdsaSha2Nist521Rfc6187 extends SshPublicKey {
	public SshX509EcdsaSha2Nist521Rfc6187() {
		super("x509v3-ecdsa-sha2-nistp521", "EC", "SHA512withECDSA", null);
	}
}

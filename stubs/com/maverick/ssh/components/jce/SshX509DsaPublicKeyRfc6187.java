/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

import com.maverick.ssh.components.SshPublicKey;

/**
 * The x509v3-ssh-dss public key algorithm.
 */
public class SshX509DsaPublicKeyRfc6187 extends SshPublicKey {
	public SshX509DsaPublicKeyRfc6187() {
		super("x509v3-ssh-dss", "DSA", "SHA1withDSA", null);
	}
}

/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

import com.maverick.ssh.components.SshPublicKey;

/**
 * The x509v3-sign-dss public key algorithm.
 */
public class SshX509DsaPublicKey extends SshPublicKey {
	public SshX509DsaPublicKey() {
		super("x509v3-sign-dss", "DSA", "SHA1withDSA", null);
	}
}

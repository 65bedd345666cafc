/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

import com.maverick.ssh.components.SshPublicKey;

import java.security.interfaces.DSAPublicKey;

/**
 * The ssh-dss public key algorithm.
 */
public class Ssh2DsaPublicKey extends SshPublicKey {
	public Ssh2DsaPublicKey() {
		super("ssh-dss", "DSA", "SHA1withDSA", null);
	}

	public Ssh2DsaPublicKey(DSAPublicKey key) {
		super("ssh-dss", "DSA", "SHA1withDSA", key);
	}
}

/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

import com.maverick.ssh.components.SshPublicKey;

/**
 * The ecdsa-sha2-nistp256-cert-v01@openssh.com public key algorithm.
 */
public class OpenSshEcdsaSha2Nist256Certificate extends SshPublicKey {
	public OpenSshEcdsaSha2Nist256Certificate() {
		super("ecdsa-sha2-nistp256-cert-v01@openssh.com", "EC", "SHA256withECDSA", null);
	}
}

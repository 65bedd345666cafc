/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

import com.maverick.ssh.components.SshPublicKey;

/**
 * The ssh-dss-cert-v01@openssh.com public key algorithm.
 */
public class OpenSshDsaCertificate extends SshPublicKey {
	public OpenSshDsaCertificate() {
		super("ssh-dss-cert-v01@openssh.com", "DSA", "SHA1withDSA", null);
	}
}

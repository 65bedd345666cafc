/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

import com.maverick.ssh.components.SshPublicKey;

/**
 * The ssh-rsa-cert-v01@openssh.com public key algorithm.
 */
public class OpenSshRsaCertificate extends SshPublicKey {
	public OpenSshRsaCertificate() {
		super("ssh-rsa-cert-v01@openssh.com", "RSA", "SHA1withRSA", null);
	}
}

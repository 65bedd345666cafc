/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components;

import java.security.PrivateKey;

/**
 * A private key with its public key, as read from a private key file.
 */
public class SshKeyPair {
	private final SshPublicKey publicKey;
	private final PrivateKey privateKey;

	public SshKeyPair(SshPublicKey publicKey, PrivateKey privateKey) {
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}

	public SshPublicKey getPublicKey() {
		return publicKey;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}
}

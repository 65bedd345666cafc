/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.sshd;

import com.maverick.ssh.components.SshPublicKey;

import java.io.IOException;

/**
 * Decides whether a public key may log a user in. The server asks before the client proves it
 * holds the private key and again once the signature has been verified, so the answer must not
 * depend on being asked once.
 */
public abstract class PublicKeyAuthenticationProvider {
	public abstract boolean verifyPublicKey(Connection connection, String username, SshPublicKey key) throws IOException;
}

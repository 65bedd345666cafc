/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD (and BouncyCastle for PEM private keys).
 */
package com.sshtools.publickey;

import com.maverick.ssh.components.SshPublicKey;

import java.io.IOException;

/**
 * A public key file: OpenSSH (one line) or SECSH (RFC 4716).
 */
public interface SshPublicKeyFile {
	SshPublicKey toPublicKey() throws IOException;

	/**
	 * The comment as the file holds it (a SECSH comment keeps its quotes), or null.
	 */
	String getComment();

	/**
	 * The file's text.
	 */
	byte[] getFormattedKey() throws IOException;
}

/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.sshd.components.jce.server;

import com.maverick.sshd.components.SshKeyExchangeServer;

/**
 * The diffie-hellman-group14-sha1 key exchange.
 */
public class DiffieHellmanGroup14Sha1JCE extends SshKeyExchangeServer {
	public DiffieHellmanGroup14Sha1JCE() {
		super("diffie-hellman-group14-sha1", "DH", "SHA-1");
	}
}

/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.sshd.components.jce.server;

import com.maverick.sshd.components.SshKeyExchangeServer;

/**
 * The diffie-hellman-group18-sha512 key exchange.
 */
public class DiffieHellmanGroup18Sha512JCE extends SshKeyExchangeServer {
	public DiffieHellmanGroup18Sha512JCE() {
		super("diffie-hellman-group18-sha512", "DH", "SHA-512");
	}
}

/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.sshd.components.jce.server;

import com.maverick.sshd.components.SshKeyExchangeServer;

/**
 * The diffie-hellman-group-exchange-sha256 key exchange.
 */
public class DiffieHellmanGroupExchangeSha256JCE extends SshKeyExchangeServer {
	public DiffieHellmanGroupExchangeSha256JCE() {
		super("diffie-hellman-group-exchange-sha256", "DH", "SHA-256");
	}
}

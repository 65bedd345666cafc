/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.sshd.components.jce.server;

import com.maverick.sshd.components.SshKeyExchangeServer;

/**
 * The ecdh-sha2-nistp256 key exchange.
 */
public class DiffieHellmanEcdhNistp256 extends SshKeyExchangeServer {
	public DiffieHellmanEcdhNistp256() {
		super("ecdh-sha2-nistp256", "ECDH", "SHA-256");
	}
}

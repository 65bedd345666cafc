/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.sshd;

import java.net.SocketAddress;

/**
 * Decides whether the server accepts a new TCP connection, before any SSH traffic. This base
 * accepts every connection.
 */
public class IPPolicy {
	/**
	 * @return false to close the connection at once
	 */
	protected boolean assertConnection(SocketAddress remoteAddress, SocketAddress localAddress) {
		return true;
	}
}

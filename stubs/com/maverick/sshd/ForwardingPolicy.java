/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.sshd;

/**
 * Whether clients may forward TCP ports through the server. Forwarding is allowed until
 * disableForwarding is called.
 */
public class ForwardingPolicy {
	private boolean forwardingEnabled = true;

	public void disableForwarding() {
		forwardingEnabled = false;
	}

	boolean isForwardingEnabled() {
		return forwardingEnabled;
	}
}

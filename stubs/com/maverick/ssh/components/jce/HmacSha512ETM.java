/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

/**
 * The hmac-sha2-512-etm@openssh.com MAC.
 */
public class HmacSha512ETM extends AbstractHmac {
	public HmacSha512ETM() {
		super("hmac-sha2-512-etm@openssh.com", "HmacSHA512", 64);
	}
}

/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

/**
 * The hmac-sha1-etm@openssh.com MAC.
 */
public class HmacSha1ETM extends AbstractHmac {
	public HmacSha1ETM() {
		super("hmac-sha1-etm@openssh.com", "HmacSHA1", 20);
	}
}

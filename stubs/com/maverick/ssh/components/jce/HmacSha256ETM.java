/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

/**
 * The hmac-sha2-256-etm@openssh.com MAC.
 */
public class HmacSha256ETM extends AbstractHmac {
	public HmacSha256ETM() {
		super("hmac-sha2-256-etm@openssh.com", "HmacSHA256", 32);
	}
}

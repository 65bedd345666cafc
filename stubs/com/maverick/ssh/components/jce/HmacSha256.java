/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

/**
 * The hmac-sha2-256 MAC.
 */
public class HmacSha256 extends AbstractHmac {
	public HmacSha256() {
		super("hmac-sha2-256", "HmacSHA256", 32);
	}
}

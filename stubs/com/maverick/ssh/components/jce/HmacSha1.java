/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

/**
 * The hmac-sha1 MAC.
 */
public class HmacSha1 extends AbstractHmac {
	public HmacSha1() {
		super("hmac-sha1", "HmacSHA1", 20);
	}
}

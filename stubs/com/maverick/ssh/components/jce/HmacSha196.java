/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

/**
 * The hmac-sha1-96 MAC.
 */
public class HmacSha196 extends AbstractHmac {
	public HmacSha196() {
		super("hmac-sha1-96", "HmacSHA1", 20);
	}
}

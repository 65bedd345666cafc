/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

/**
 * The hmac-sha2-512 MAC.
 */
public class HmacSha512 extends AbstractHmac {
	public HmacSha512() {
		super("hmac-sha2-512", "HmacSHA512", 64);
	}
}

/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

/**
 * The hmac-md5-96 MAC.
 */
public class HmacMD596 extends AbstractHmac {
	public HmacMD596() {
		super("hmac-md5-96", "HmacMD5", 16);
	}
}

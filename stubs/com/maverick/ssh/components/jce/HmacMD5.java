/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

/**
 * The hmac-md5 MAC.
 */
public class HmacMD5 extends AbstractHmac {
	public HmacMD5() {
		super("hmac-md5", "HmacMD5", 16);
	}
}

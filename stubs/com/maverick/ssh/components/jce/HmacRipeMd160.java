/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

/**
 * The hmac-ripemd160 MAC.
 */
public class HmacRipeMd160 extends AbstractHmac {
	public HmacRipeMd160() {
		super("hmac-ripemd160", "HmacRIPEMD160", 20);
	}
}

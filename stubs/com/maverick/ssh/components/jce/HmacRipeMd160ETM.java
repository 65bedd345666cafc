/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

/**
 * The hmac-ripemd160-etm@openssh.com MAC.
 */
public class HmacRipeMd160ETM extends AbstractHmac {
	public HmacRipeMd160ETM() {
		super("hmac-ripemd160-etm@openssh.com", "HmacRIPEMD160", 20);
	}
}

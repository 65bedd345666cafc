/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

/**
 * The hmac-md5-etm@openssh.com MAC.
 */
public class HmacMD5ETM extends AbstractHmac {
	public HmacMD5ETM() {
		super("hmac-md5-etm@openssh.com", "HmacMD5", 16);
	}
}

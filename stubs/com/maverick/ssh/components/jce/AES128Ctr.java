/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

/**
 * The aes128-ctr cipher.
 */
public class AES128Ctr extends AbstractJCECipher {
	public AES128Ctr() {
		super("aes128-ctr", "AES/CTR/NoPadding", "AES", 16, 16);
	}
}

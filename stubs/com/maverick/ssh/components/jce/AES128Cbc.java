/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

/**
 * The aes128-cbc cipher.
 */
public class AES128Cbc extends AbstractJCECipher {
	public AES128Cbc() {
		super("aes128-cbc", "AES/CBC/NoPadding", "AES", 16, 16);
	}
}

/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

/**
 * The aes256-cbc cipher.
 */
public class AES256Cbc extends AbstractJCECipher {
	public AES256Cbc() {
		super("aes256-cbc", "AES/CBC/NoPadding", "AES", 32, 16);
	}
}

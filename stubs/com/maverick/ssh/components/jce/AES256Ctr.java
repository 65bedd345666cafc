/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

/**
 * The aes256-ctr cipher.
 */
public class AES256Ctr extends AbstractJCECipher {
	public AES256Ctr() {
		super("aes256-ctr", "AES/CTR/NoPadding", "AES", 32, 16);
	}
}

/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

/**
 * The aes192-ctr cipher.
 */
public class AES192Ctr extends AbstractJCECipher {
	public AES192Ctr() {
		super("aes192-ctr", "AES/CTR/NoPadding", "AES", 24, 16);
	}
}

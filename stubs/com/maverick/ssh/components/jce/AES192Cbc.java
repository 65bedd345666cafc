/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

/**
 * The aes192-cbc cipher.
 */
public class AES192Cbc extends AbstractJCECipher {
	public AES192Cbc() {
		super("aes192-cbc", "AES/CBC/NoPadding", "AES", 24, 16);
	}
}

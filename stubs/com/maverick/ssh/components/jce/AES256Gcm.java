/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

/**
 * The aes256-gcm@openssh.com cipher.
 */
public class AES256Gcm extends AbstractJCECipher {
	public AES256Gcm() {
		super("aes256-gcm@openssh.com", "AES/GCM/NoPadding", "AES", 32, 12);
	}
}

/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

/**
 * The aes128-gcm@openssh.com cipher.
 */
public class AES128Gcm extends AbstractJCECipher {
	public AES128Gcm() {
		super("aes128-gcm@openssh.com", "AES/GCM/NoPadding", "AES", 16, 12);
	}
}

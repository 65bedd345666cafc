/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

/**
 * The 3des-cbc cipher.
 */
public class TripleDesCbc extends AbstractJCECipher {
	public TripleDesCbc() {
		super("3des-cbc", "DESede/CBC/NoPadding", "DESede", 24, 8);
	}
}

/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

/**
 * The blowfish-cbc cipher.
 */
public class BlowfishCbc extends AbstractJCECipher {
	public BlowfishCbc() {
		super("blowfish-cbc", "Blowfish/CBC/NoPadding", "Blowfish", 16, 8);
	}
}

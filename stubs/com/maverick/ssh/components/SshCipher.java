/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components;

import java.io.IOException;

/**
 * A transport cipher, named by its SSH algorithm name in a ComponentFactory.
 */
public abstract class SshCipher {
	/**
	 * Sets the cipher up (mode 0 encrypts, any other decrypts) with the leading bytes of iv and keydata; fails when the platform cannot
	 * run the algorithm.
	 */
	public abstract void init(int mode, byte[] iv, byte[] keydata) throws IOException;
}

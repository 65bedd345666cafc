/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components;

import com.maverick.ssh.SshException;

/**
 * A transport MAC, named by its SSH algorithm name in a ComponentFactory.
 */
public abstract class SshHmac {
	/**
	 * Sets the MAC up with the leading bytes of keydata; fails when the platform cannot run the
	 * algorithm.
	 */
	public abstract void init(byte[] keydata) throws SshException;
}

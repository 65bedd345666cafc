/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh;

/**
 * An SSH failure: an algorithm, key or protocol error.
 */
public class SshException extends Exception {
	private static final long serialVersionUID = 1L;

	public SshException(String msg) {
		super(msg);
	}

	public SshException(String msg, Throwable cause) {
		super(msg, cause);
	}
}

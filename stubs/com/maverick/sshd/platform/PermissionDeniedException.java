/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.sshd.platform;

/**
 * The file system refuses the operation to this user.
 */
public class PermissionDeniedException extends Exception {
	private static final long serialVersionUID = 1L;

	public PermissionDeniedException(String msg) {
		super(msg);
	}
}

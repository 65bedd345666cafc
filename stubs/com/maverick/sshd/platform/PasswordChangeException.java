/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.sshd.platform;

/**
 * Thrown by a password check when the user must change the password before logging in.
 */
public class PasswordChangeException extends Exception {
	private static final long serialVersionUID = 1L;
}

/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.sshd.platform;

/**
 * An SFTP handle that is unknown or not open for the requested operation.
 */
public class InvalidHandleException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidHandleException(String msg) {
		super(msg);
	}
}

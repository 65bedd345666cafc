/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.sshd.platform;

/**
 * The file system does not support the operation (for example symbolic links).
 */
public class UnsupportedFileOperationException extends Exception {
	private static final long serialVersionUID = 1L;

	public UnsupportedFileOperationException(String msg) {
		super(msg);
	}
}

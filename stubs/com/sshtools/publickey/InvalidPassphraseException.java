/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.sshtools.publickey;

/**
 * The passphrase does not decrypt the private key file.
 */
public class InvalidPassphraseException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidPassphraseException(String msg) {
		super(msg);
	}

	public InvalidPassphraseException(String msg, Throwable cause) {
		super(msg, cause);
	}
}

/*
 * Signals that a user would share a certificate fingerprint with an existing user, carrying a
 * fixed message or the caller's message together with the cause.
 */
package com.evtenia.ga.data.db.user;

import com.evtenia.commons.util.DataIntegrityException;

public class CertificateFingerprintDataIntegrityException extends DataIntegrityException {

	private static final long serialVersionUID = 943602984961028748L;

	private static final String MESSAGE = "A user with the same Fingerprint already exists";

	public CertificateFingerprintDataIntegrityException(Throwable t)
	{
		super(MESSAGE, t);
	}

	public CertificateFingerprintDataIntegrityException(String msg, Throwable t)
	{
		super(msg, t);
	}
}

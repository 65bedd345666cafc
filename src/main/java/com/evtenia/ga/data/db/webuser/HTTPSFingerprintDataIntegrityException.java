/*
 * Data-integrity error for an HTTPS fingerprint that duplicates another user's. The one-argument
 * constructor supplies a fixed message, and the other accepts a caller-supplied message.
 */
package com.evtenia.ga.data.db.webuser;

import com.evtenia.commons.util.DataIntegrityException;

public class HTTPSFingerprintDataIntegrityException extends DataIntegrityException {

	private static final long serialVersionUID = 6165950080997545599L;
	
	private static final String MESSAGE = "A user with the same HTTPS Fingerprint already exists";
	
	public HTTPSFingerprintDataIntegrityException(Throwable cause) {
		super(MESSAGE, cause);
	}
	
	public HTTPSFingerprintDataIntegrityException(String message, Throwable cause) {
		super(message, cause);
	}
	
}

/*
 * Integrity error raised when an AS4 fingerprint insert breaks a database constraint, with a fixed
 * duplicate-user message unless the caller supplies its own.
 */
package com.evtenia.ga.data.db.as4.messagechannel;

import com.evtenia.commons.util.DataIntegrityException;

public class AS4FingerprintDataIntegrityException extends DataIntegrityException
{
	private static final long serialVersionUID = 3288947882109534709L;
	private static final String MESSAGE = "A user with the same AS4 Fingerprint already exists";
	
	
	public AS4FingerprintDataIntegrityException(Throwable cause)
	{
		super(MESSAGE, cause);
	}
	
	
	public AS4FingerprintDataIntegrityException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

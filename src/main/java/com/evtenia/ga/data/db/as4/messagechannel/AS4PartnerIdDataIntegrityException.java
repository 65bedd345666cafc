package com.evtenia.ga.data.db.as4.messagechannel;

import com.evtenia.commons.util.DataIntegrityException;

/**
 * Raised when a Partner ID insert breaks a database integrity rule.
 */
public class AS4PartnerIdDataIntegrityException extends DataIntegrityException
{
	private static final long serialVersionUID = 4455953024982119078L;
	private static final String MESSAGE = "A user with the same AS4 Partner ID already exists";
	
	
	public AS4PartnerIdDataIntegrityException(Throwable cause)
	{
		super(MESSAGE, cause);
	}
	
	
	public AS4PartnerIdDataIntegrityException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

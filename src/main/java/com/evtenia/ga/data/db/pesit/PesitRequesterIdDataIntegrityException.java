/*
 * DataIntegrityException subtype tied to a requester id. Its four constructors only pass the
 * message and cause to the superclass, so a catch block can single out this case by type.
 */
package com.evtenia.ga.data.db.pesit;

import com.evtenia.commons.util.DataIntegrityException;

public class PesitRequesterIdDataIntegrityException extends DataIntegrityException
{


	private static final long serialVersionUID = -5376703350386845227L;

	public PesitRequesterIdDataIntegrityException()
	{
		super();
	}

	public PesitRequesterIdDataIntegrityException(String message)
	{
		super(message);
	}

	public PesitRequesterIdDataIntegrityException(Throwable cause)
	{
		super(cause);
	}

	public PesitRequesterIdDataIntegrityException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

package com.evtenia.dpa.crypto.ssh;

/**
 * A key could not be encoded (e.g. a private key written as encrypted PEM).
 */
public class EncodingException extends Exception
{
	private static final long serialVersionUID = 1L;

	public EncodingException(Throwable cause)
	{
		// A null cause gives a null message instead of failing on the dereference.
		super(cause == null ? null : cause.getMessage(), cause);
	}
}

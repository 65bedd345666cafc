/*
 * Checked exception raised for a metadata file that is rejected; each of the four constructors
 * passes its message and cause unchanged to Exception.
 */
package com.evtenia.ga.core.saml.exception;

public class InvalidMetadataFileException extends Exception 
{
	private static final long serialVersionUID = 1971034106973843254L;

	public InvalidMetadataFileException()
	{
		super();
	}

	/**
	 * @param s
	 */
	public InvalidMetadataFileException(String s)
	{
		super(s);
	}

	/**
	 * @param s
	 * @param e
	 */
	public InvalidMetadataFileException(String s, Throwable e)
	{
		super(s, e);
	}


	/**
	 * @param e
	 */
	public InvalidMetadataFileException(Throwable e)
	{
		super(e);
	}
}

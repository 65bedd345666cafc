/*
 * Integrity error about a message channel name, which also carries the name of the channel that
 * caused it so handlers can report it. Each constructor pairs a message, either default or
 * supplied, and an optional cause with that channel name.
 */
package com.evtenia.ga.data.db.as4.messagechannel;

import com.evtenia.commons.util.DataIntegrityException;

public class AS4MPCNameDataIntegrityException extends DataIntegrityException
{
	private static final long serialVersionUID = -2489168905705983616L;
	private static final String DEFAULT_MESSAGE = "A user with the same Message Channel Name already exists";
	
	/**
	 * Holds whatever the constructor was given, which may be null.
	 */
	private String offendingChannel = null;
	
	public AS4MPCNameDataIntegrityException(String offendingChannel)
	{
		super(DEFAULT_MESSAGE);
		this.offendingChannel = offendingChannel;
	}
	
	public AS4MPCNameDataIntegrityException(String message, String offendingChannel)
	{
		super(message);
		this.offendingChannel = offendingChannel;
	}

	public AS4MPCNameDataIntegrityException(String message,
			Throwable cause, String offendingChannel)
	{
		super(message, cause);
		this.offendingChannel = offendingChannel;
	}

	public AS4MPCNameDataIntegrityException(Throwable cause, String offendingChannel)
	{
		super(DEFAULT_MESSAGE, cause);
		this.offendingChannel = offendingChannel;
	}

	/**
	 * Returns the channel name passed at construction, unchanged.
	 */
	public String getOffendingChannel()
	{
		return offendingChannel;
	}	
}

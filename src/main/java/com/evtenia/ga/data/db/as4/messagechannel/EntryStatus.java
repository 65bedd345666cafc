package com.evtenia.ga.data.db.as4.messagechannel;

/**
 * Indicates the current status of the Entry in the Entries table.
 *
 */
public enum EntryStatus
{
	/**
	 * Denotes an Entry that is ready to be consumed.
	 */
	READY("R"),
	/**
	 * Denotes that an Entry has been delivered, but has not been acknowledged
	 * by the Recipient.
	 */
	CONSUMED("C"),
	/**
	 * Denotes that an Entry has been delivered and acknowledged by the
	 * Recipient.
	 */
	CONFIRMED("D");
	
	private String code = null;
	
	private EntryStatus(String code)
	{
		this.code = code;
	}
	
	public String getCode()
	{
		return code;
	}
	
	/**
	 * Matching ignores case, so "r" yields READY; null or an unknown code throws
	 * IllegalArgumentException.
	 */
	public static EntryStatus parse(String code)
	{
		for (EntryStatus status : values())
		{
			if (status.getCode().equalsIgnoreCase(code))
			{
				return status;
			}
		}
		throw new IllegalArgumentException ("Invalid Entry Status: " + code);
	}
	
	/*
	 * Delegate the text to the underlying code
	 */
	@Override
	public String toString()
	{
		// Returns the stored code, so CONFIRMED prints as "D".
		return getCode();
	}
}

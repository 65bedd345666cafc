package com.evtenia.ga.data.db.as4.messagechannel;

/**
 * Discriminator to indicate if the entry belongs to a Message Channel or a sub-Channel.
 *
 */
public enum ChannelType
{
	SUBCHANNEL("S"),
	MESSAGE_CHANNEL("M");
	

	private String code = null;
	
	private ChannelType(String code)
	{
		this.code = code;
	}
	
	public String getCode()
	{
		return code;
	}
	
	
	/**
	 * Case-insensitive: "s" parses to SUBCHANNEL. Null or unknown codes throw
	 * IllegalArgumentException.
	 */
	public static ChannelType parse(String code)
	{
		for (ChannelType type : values())
		{
			if (type.getCode().equalsIgnoreCase(code))
			{
				return type;
			}
		}
		throw new IllegalArgumentException ("Invalid Channel Type: " + code);
	}
	
	
	/*
	 * Delegate the text to the underlying code
	 */
	@Override
	public String toString()
	{
		// The code is returned, so string concatenation writes "S" or "M" as stored in the
		// database.
		return getCode();
	}
}

/*
 * Tags payload files as input or output by a one-letter code; parse accepts either case and throws
 * IllegalArgumentException for null or unknown codes.
 */
package com.evtenia.ga.core.secureform;

/**
 * Enumerates the different payload file types.
 */
public enum SFFileType
{
	INPUT ("I"), OUTPUT ("O");
	
	private String code = null;
	
	private SFFileType (String code)
	{
		this.code = code;
	}

	public String getCode ()
	{
		return (code);
	}
	
	public static SFFileType parse (String code)
	{
		for (SFFileType type : values ())
		{
			if (type.getCode ().equalsIgnoreCase (code))
				return (type);
		}
		
		throw new IllegalArgumentException ("Invalid Status: " + code);
	}
}

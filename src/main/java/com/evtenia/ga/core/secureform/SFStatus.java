/*
 * Active or inactive state of a form as a one-letter code; parse ignores case and throws
 * IllegalArgumentException for null or unrecognised codes.
 */
package com.evtenia.ga.core.secureform;

public enum SFStatus
{
	ACTIVE ("A"), INACTIVE ("I");
	
	private String code = null;
	
	private SFStatus (String code)
	{
		this.code = code;
	}

	public String getCode ()
	{
		return (code);
	}
	
	public static SFStatus parse (String code)
	{
		for (SFStatus status : values ())
		{
			if (status.getCode ().equalsIgnoreCase (code))
				return (status);
		}
		
		throw new IllegalArgumentException ("Invalid Status: " + code);
	}
}

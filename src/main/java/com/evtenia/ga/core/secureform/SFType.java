/*
 * Form types keyed by an integer code; CUSTOM is the only one, so parse returns it for 1 and
 * throws for anything else.
 */
package com.evtenia.ga.core.secureform;

public enum SFType
{
	CUSTOM (1);
	
	private int code = 0;
	
	private SFType (int code)
	{
		this.code = code;
	}

	public int getCode ()
	{
		return (code);
	}
	
	public static SFType parse (int code)
	{
		for (SFType type : values ())
		{
			if (type.getCode () == code)
				return (type);
		}
		
		throw new IllegalArgumentException ("Invalid form type: " + code);
	}
}

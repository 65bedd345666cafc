/*
 * Maps the submit progress of a payload to one-letter codes; parse turns a code back into a
 * constant, ignoring case, so "s" gives SUCCESSFUL.
 */
package com.evtenia.ga.core.secureform;

public enum PayloadSubmitStatus
{
	ACTIVE ("A"), INTERRUPTED ("I"), SUCCESSFUL ("S"), FAILED ("F");
	
	private String code = null;
	
	private PayloadSubmitStatus (String code)
	{
		this.code = code;
	}
	
	public String getCode ()
	{
		return (code);
	}
	
	public static PayloadSubmitStatus parse (String code)
	{
		for (PayloadSubmitStatus stat : PayloadSubmitStatus.values ())
		{
			if (stat.getCode ().equalsIgnoreCase (code))
				return (stat);
		}
		
		// Reached for null or unknown codes.
		throw new IllegalArgumentException ("Invalid Submit Status: " + code);
	}
}

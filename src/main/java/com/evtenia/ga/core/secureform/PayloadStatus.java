/*
 * Maps payload states to one-letter codes and parses codes back, ignoring case; S here means
 * SUBMITTED, unlike in PayloadSubmitStatus.
 */
package com.evtenia.ga.core.secureform;

public enum PayloadStatus
{
	DRAFT ("D"), SUBMITTED ("S"), TEMPORARY ("T");
	
	private String code = null;
	
	private PayloadStatus (String code)
	{
		this.code = code;
	}

	public String getCode ()
	{
		return (code);
	}
	
	public static PayloadStatus parse (String code)
	{
		for (PayloadStatus status : PayloadStatus.values ())
		{
			// A null code matches nothing and ends in the exception below.
			if (status.getCode ().equalsIgnoreCase (code))
				return (status);
		}
		
		throw new IllegalArgumentException ("Invalid Status: " + code);
	}
}

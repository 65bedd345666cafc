/*
 * Maps access levels to one-letter codes; parse ignores case, so f gives FULLACCESS, and throws
 * IllegalArgumentException for any other input, null included.
 */
package com.evtenia.dpa.dao;

public enum GoDriveAccessType
{
	FULLACCESS("F"),
	LIMITED("L");
	
	private String code = null;
	private GoDriveAccessType(String code)
	{
		this.code = code;
	}
	public String getCode()
	{
		return this.code;
	}
	
	public static GoDriveAccessType parse(String code) 
	{
		for (GoDriveAccessType type : values()) 
		{
			if (type.getCode().equalsIgnoreCase(code)) 
			{
				return type;
			}
		}
		throw new IllegalArgumentException("Invalid AuthType Code: " + code);
	}
}

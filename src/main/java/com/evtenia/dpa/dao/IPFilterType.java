/*
 * Maps IP filter kinds to single-character codes. parse accepts only a one-character string and
 * compares case-sensitively, so G gives GLOBAL while g, null or GE throw IllegalArgumentException.
 * getCodeAsString returns the code as a string.
 */
package com.evtenia.dpa.dao;

public enum IPFilterType
{
	/**
	 * Global IP filter
	 */
	GLOBAL('G'),
	
	/**
	 * Exemption IP filter
	 */
	EXEMPTION('E');
	
	private char code;
	
	private IPFilterType(char code)
	{
		this.code = code;
	}
	
	public char getCode()
	{
		return code;
	}

	
	public String getCodeAsString()
	{
		return String.valueOf(code);
	}
	
	public static IPFilterType parse(String code)
	{
		if (code != null && code.length() == 1)
		{
			IPFilterType[] types = IPFilterType.values();
			for (IPFilterType type : types)
			{
				if (type.getCode() == code.charAt(0))
				{
					return type;
				}
			}
		}

		throw new IllegalArgumentException("Invalid code for type IPFilterType: " + code);
	}
}

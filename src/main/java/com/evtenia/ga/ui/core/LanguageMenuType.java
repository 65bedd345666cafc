/*
 * Names the kinds of language menu, each with a lowercase code. parse() maps a code back to its
 * constant.
 */
package com.evtenia.ga.ui.core;

public enum LanguageMenuType
{
	AUTH("auth"),
	NONAUTH("nonauth"),
	LOGIN("login"),
	MANUAL_LICENSE("manual_license"),
	ERROR("error");
	
	private String code = null;
	
	LanguageMenuType(String code)
	{
		this.code = code;
	}
	
	public String getCode()
	{
		return this.code;
	}
	
	public static LanguageMenuType parse(String type)
	{
		for (LanguageMenuType lmt : LanguageMenuType.values()) {
			// Case-insensitive, so "LOGIN" and "login" both give LOGIN. A null or unknown type
			// ends in IllegalArgumentException.
			if (lmt.code.equalsIgnoreCase(type))
				return lmt;
		}
		
		throw new IllegalArgumentException("Invalid languageMenuType: " + type);
	}
}

/*
 * Maps each preference kind to the one-letter code stored in pref_type. Unlike the pesit enums,
 * parse matches case-sensitively and throws IllegalArgumentException for an unknown or null code,
 * so "s" is rejected.
 */
package com.evtenia.ga.data.db.preferences;

public enum PreferenceType
{
	SESSION("S"),
	HIDDEN("H"),
	CONFIGURABLE("C");
	
	private String code = null;
	
	private PreferenceType(String code)
	{
		this.code = code;
	}
	
	public String getCode()
	{
		return code;
	}
	
	public static PreferenceType parse(String code)
	{
		PreferenceType[] types = values();
		for (PreferenceType type : types)
			if (type.getCode().equals(code))
				return type;
		throw new IllegalArgumentException("Invalid form type: " + code);
	}
}

/*
 * Maps the two storage units to the codes "1" and "2". parse compares ignoring case and returns
 * null for an unknown or null code.
 */
package com.evtenia.ga.data.db.pesit;

public enum StorageUnitType
{
	KILOBYTES("1"),
	ARTICLE("2");

	private String code = null;

	private StorageUnitType(String code)
	{
		this.code = code;
	}

	public String getCode()
	{
		return code;
	}

	public static StorageUnitType parse(String code)
	{
		for(StorageUnitType type : values())
			if(type.getCode().equalsIgnoreCase(code))
				return type;
		return null;
	}
}

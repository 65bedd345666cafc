/*
 * Maps the two record formats to the codes "1" and "2". parse compares ignoring case and returns
 * null for an unknown or null code.
 */
package com.evtenia.ga.data.db.pesit;

public enum RecordFormatType
{
	VARIABLE("1"),
	FIXED("2");

	private String code = null;

	private RecordFormatType(String code)
	{
		this.code = code;
	}

	public String getCode()
	{
		return code;
	}

	public static RecordFormatType parse(String code)
	{
		for(RecordFormatType type : values())
			if(type.getCode().equalsIgnoreCase(code))
				return type;
		return null;
	}
}

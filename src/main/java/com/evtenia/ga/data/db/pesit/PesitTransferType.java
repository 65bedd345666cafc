/*
 * Maps the two transfer directions to the codes "1" and "2". parse compares ignoring case and
 * returns null, not an exception, for an unknown or null code.
 */
package com.evtenia.ga.data.db.pesit;

public enum PesitTransferType
{
	SEND("1"),
	RECEIVE("2");

	private String code = null;

	private PesitTransferType(String code)
	{
		this.code = code;
	}

	public String getCode()
	{
		return code;
	}

	public static PesitTransferType parse(String code)
	{
		for(PesitTransferType type : values())
			if(type.getCode().equalsIgnoreCase(code))
				return type;
		return null;
	}
}

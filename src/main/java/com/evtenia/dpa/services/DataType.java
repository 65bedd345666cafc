/*
 * Lists data types, each with a lowercase string code; parse matches codes exactly and
 * case-sensitively, and throws IllegalArgumentException for an unknown or null code.
 */
package com.evtenia.dpa.services;

public enum DataType 
{
	USER("user"),
	STRING("string"),
	FILE("file"),
	DIRECTORY("directory"),
	FILEORDIR("fileordir"),
	INT("int"),
	LONG("long"),
	DECIMAL("decimal"),
	DATE("date"),
	TIME("time"),
	TIMESTAMP("timestamp"),
	BOOLEAN("boolean"),
	OBJECT("object");

	private String code = null;

	private DataType(String code)
	{
		this.code=code;
	}

	public String getCode()
	{
		return(code);
	}

	public static DataType parse(String code)
	{
		for(DataType stat:values())
			if(stat.getCode().equals(code))
				return(stat);
		
		throw new IllegalArgumentException("Invalid data type code: " + code);
	}
}

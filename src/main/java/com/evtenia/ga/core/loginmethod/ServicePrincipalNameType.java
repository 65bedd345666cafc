/*
 * Lists six name kinds, each tied to a numeric code. toString and getCode return that code, and
 * parse maps it back.
 */
package com.evtenia.ga.core.loginmethod;

public enum ServicePrincipalNameType 
{
	USER_PRINCIPAL_NAME(1),
	SAM_ACCOUNT_NAME (2),
	DISTINQUISHED_NAME(3),
	GUID (4),
	SID(5),
	NAME(6);
	
	int code = 0;
	
	ServicePrincipalNameType(int code)
	{
		this.code = code;
	}
	
	/**
	 * Compares str with each constant's code as text, so "3" gives DISTINQUISHED_NAME. Null or
	 * unknown input throws IllegalArgumentException.
	 */
	public static ServicePrincipalNameType parse(String str)
	{
		ServicePrincipalNameType type;
		ServicePrincipalNameType list[] = ServicePrincipalNameType.values();
		
		for(int exp=0;exp<list.length;exp++)
		{
			type = list[exp];
			if(Integer.toString(type.code).equalsIgnoreCase(str))
				return type;
		}

		throw new IllegalArgumentException( "Unknown or unsupported Service Principal Name Type option: " + str );		
	}
	
	@Override
	public String toString()
	{
		return Integer.toString(this.code);
	}

	public int getCode()
	{
		return this.code;
	}
}

/*
 * Maps each admin action to a fixed numeric string code and converts between enum values and those
 * codes for storage.
 */
package com.evtenia.ga.data.db.adminlog;

/**
 * An enum which represents the type of action that took place.
 *
 */
public enum AdminActionType
{
	ADD("1"),
	DELETE("2"),
	UPDATE("3"),
	LOGIN("4"),
	LOGOUT("5"),
	MFA_INITIATED("6"),
	LOGIN_FAILED("7"),
	GACMD_SUCCEED("8"),
	GACMD_FAIL("9");

	private String code = null;

	private AdminActionType(String code)
	{
		this.code = code;
	}

	public String getCode()
	{
		return code;
	}

	public int getCodeInt()
	{
		return Integer.parseInt(code);
	}

	/**
	 * Scans values() for a matching code; null or an unknown code such as "10" throws
	 * IllegalArgumentException.
	 */
	public static AdminActionType parse(String code)
	{
		for (AdminActionType type : values())
		{
			if (type.code.equalsIgnoreCase(code))
			{
				return type;
			}
		}

		throw new IllegalArgumentException("Invalid Admin Action Code: " + code);
	} 
}

package com.evtenia.ga.data.db.auditlog.sourcedata;

/**
 * Enumerates the possible user types for the global index table.
 */
public enum GlobalIndexUserType
{
	WEBUSER("W"),
	ADMINUSER("A"),
	NO_USER("N");

	private String code = null;

	/**
	 * Constructor.
	 * @param code
	 */
	private GlobalIndexUserType(String code)
	{
		this.code = code;
	}

	/**
	 * Gets the String code for the user type.
	 * 
	 * @return String code
	 */
	public String getCode()
	{
		return this.code;
	}

	/**
	 * Parses a given code.
	 * 
	 * @param code a given code
	 * 
	 * @return user type
	 */
	public static GlobalIndexUserType parse(String code)
	{
		for (GlobalIndexUserType userType : values())
		{
			// Single-letter codes compared without regard to case.
			if (userType.code.equalsIgnoreCase(code))
				return userType;
		}
	
		// Unknown or null codes default to NO_USER rather than throwing.
		return GlobalIndexUserType.NO_USER;
	}
}

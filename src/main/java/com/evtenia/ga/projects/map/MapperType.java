package com.evtenia.ga.projects.map;

/**
 * The kinds of data mapper pages: reading or writing XML and EDI documents from tasks, and the
 * editors for X12 and EDIFACT definitions.
 */
public enum MapperType
{
	READ_XML,
	WRITE_XML,
	READ_EDI,
	WRITE_EDI,
	EDIT_X12,
	EDIT_EDIFACT;

	/**
	 * Returns the type whose name matches the value, ignoring case, or null for null or unknown
	 * values.
	 */
	public static MapperType parse(String value)
	{
		if (value == null)
		{
			return null;
		}
		for (MapperType type : values())
		{
			if (type.name().equalsIgnoreCase(value.trim()))
			{
				return type;
			}
		}
		return null;
	}
}

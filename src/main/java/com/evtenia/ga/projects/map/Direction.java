package com.evtenia.ga.projects.map;

/**
 * Side of a data map a zone, container or node belongs to: SOURCE values are read, OUTPUT values
 * are written and NEITHER marks structural nodes that take no part in the mapping.
 */
public enum Direction
{
	SOURCE,
	OUTPUT,
	NEITHER;

	/**
	 * Returns the direction whose name matches the value, ignoring case, or null for null or
	 * unknown values.
	 */
	public static Direction parse(String value)
	{
		if (value == null)
		{
			return null;
		}
		for (Direction direction : values())
		{
			if (direction.name().equalsIgnoreCase(value.trim()))
			{
				return direction;
			}
		}
		return null;
	}
}

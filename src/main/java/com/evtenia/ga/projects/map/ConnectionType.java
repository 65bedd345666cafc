package com.evtenia.ga.projects.map;

/**
 * Kind of a link drawn in a data map: MAP links join a source node to an output node, TREE links
 * join a tree node to its parent inside one tree container.
 */
public enum ConnectionType
{
	MAP,
	TREE;

	/**
	 * Returns the type whose name matches the value, ignoring case, or null for null or unknown
	 * values.
	 */
	public static ConnectionType parse(String value)
	{
		if (value == null)
		{
			return null;
		}
		for (ConnectionType type : values())
		{
			if (type.name().equalsIgnoreCase(value.trim()))
			{
				return type;
			}
		}
		return null;
	}
}

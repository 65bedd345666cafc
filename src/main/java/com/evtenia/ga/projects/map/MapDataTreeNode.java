package com.evtenia.ga.projects.map;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A node of a data tree carried alongside a map (for example the values entered for an EDI
 * definition): its named data values.
 */
public class MapDataTreeNode implements Serializable
{
	private static final long serialVersionUID = 3290446411563734128L;

	private Map<String, String> data = new LinkedHashMap<String, String>();

	/**
	 * Returns the data value stored under the key, or null.
	 */
	public String getDataValue(String key)
	{
		return data.get(key);
	}
}

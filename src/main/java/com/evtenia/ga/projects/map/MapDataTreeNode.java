package com.evtenia.ga.projects.map;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of a data tree carried alongside a map (for example the values entered for an EDI
 * definition): a name, named data values and child nodes.
 */
public class MapDataTreeNode implements Serializable
{
	private static final long serialVersionUID = 3290446411563734128L;

	private String name = null;
	private Map<String, String> data = new LinkedHashMap<String, String>();
	private List<MapDataTreeNode> children = new ArrayList<MapDataTreeNode>();

	public MapDataTreeNode()
	{
	}

	public MapDataTreeNode(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Returns the data value stored under the key, or null.
	 */
	public String getDataValue(String key)
	{
		return data.get(key);
	}

	public void setDataValue(String key, String value)
	{
		if (value == null)
		{
			data.remove(key);
		}
		else
		{
			data.put(key, value);
		}
	}

	public Map<String, String> getData()
	{
		return data;
	}

	public List<MapDataTreeNode> getChildren()
	{
		return children;
	}

	public MapDataTreeNode addChild(MapDataTreeNode child)
	{
		children.add(child);
		return child;
	}
}

package com.evtenia.ga.projects.map.nodes.properties;

import com.evtenia.ga.projects.map.nodes.MapNodeProperty;

/**
 * An editable property edited with a check box.
 */
public class BooleanMapNodeProperty extends MapNodeProperty
{
	private static final long serialVersionUID = 47859823L;

	/**
	 * Passed to the superclass as the property's type name.
	 */
	public static final String TYPE = "boolean";

	/**
	 * Leaves name and label null.
	 */
	public BooleanMapNodeProperty()
	{
		super(TYPE, null, null);
	}

	public BooleanMapNodeProperty(String name, String label)
	{
		super(TYPE, name, label);
	}
}

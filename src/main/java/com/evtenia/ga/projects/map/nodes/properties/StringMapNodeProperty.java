package com.evtenia.ga.projects.map.nodes.properties;

import com.evtenia.ga.projects.map.nodes.MapNodeProperty;

/**
 * An editable property edited as plain text.
 */
public class StringMapNodeProperty extends MapNodeProperty
{
	private static final long serialVersionUID = 757849194L;

	/**
	 * Passed to the superclass as the property's type name.
	 */
	public static final String TYPE = "string";

	/**
	 * Leaves name and label null.
	 */
	public StringMapNodeProperty()
	{
		super(TYPE, null, null);
	}

	public StringMapNodeProperty(String name, String label)
	{
		super(TYPE, name, label);
	}
}

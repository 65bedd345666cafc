package com.evtenia.ga.projects.map.nodes.properties;

import com.evtenia.ga.projects.map.nodes.MapNodeProperty;

/**
 * An editable property edited as an expression, with the expression builder.
 */
public class ExpressionMapNodeProperty extends MapNodeProperty
{
	private static final long serialVersionUID = 880260505L;

	/**
	 * Passed to the superclass as the property's type name.
	 */
	public static final String TYPE = "expression";

	/**
	 * Leaves name and label null.
	 */
	public ExpressionMapNodeProperty()
	{
		super(TYPE, null, null);
	}

	public ExpressionMapNodeProperty(String name, String label)
	{
		super(TYPE, name, label);
	}
}

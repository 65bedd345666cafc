package com.evtenia.ga.projects.map.validators;

/**
 * One of the checks built into the mapper client ("unique", "variable",
 * "mappedValueInExpression"...). The optional key names the data field the check looks at; without
 * one the check applies to the property or node it is attached to.
 */
public class BuiltInMapValidator extends AbstractMapValidator
{
	private static final long serialVersionUID = -6208305367339017906L;

	/**
	 * Stored in the inherited "type" field and written with the other fields.
	 */
	public static final String TYPE = "built-in";

	/**
	 * Null when the check applies to the property or node the validator is attached to.
	 */
	private String key = null;

	/**
	 * Leaves the name null until setName is called.
	 */
	public BuiltInMapValidator()
	{
		super(TYPE, null);
	}

	public BuiltInMapValidator(String name)
	{
		super(TYPE, name);
	}

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}
}

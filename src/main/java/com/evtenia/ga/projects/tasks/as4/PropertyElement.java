package com.evtenia.ga.projects.tasks.as4;

/**
 * A message property of an AS4 user message (&lt;property name="" value="" type=""/&gt;): the
 * AS4 task sends them, received messages carry them into the audit log.
 */
public class PropertyElement
{
	public static final String TAG_NAME = "property";

	private String name = null;
	private String value = null;
	private String type = null;

	public PropertyElement()
	{
	}

	public PropertyElement(String name, String value, String type)
	{
		this.name = name;
		this.value = value;
		this.type = type;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	/**
	 * The optional type of the value; null when the property has none.
	 */
	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	@Override
	public String toString()
	{
		// A null name or value prints as "null"; the type is appended only when set, e.g. a=b
		// (string).
		return name + "=" + value + (type == null ? "" : " (" + type + ")");
	}
}

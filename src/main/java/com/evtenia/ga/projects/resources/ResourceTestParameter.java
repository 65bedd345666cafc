package com.evtenia.ga.projects.resources;

import java.io.Serializable;

/**
 * A value the user enters before a resource test, such as the address a test mail goes to.
 */
public class ResourceTestParameter implements Serializable
{
	private static final long serialVersionUID = 7015244108233419133L;

	private String label = null;
	/**
	 * Held as an Object. ResourceTestDefinition reads it through toString().
	 */
	private Object value = null;
	private boolean required = false;

	/**
	 * The label is also the key getValue(label) looks the parameter up by.
	 */
	public ResourceTestParameter(String label, boolean required)
	{
		this.label = label;
		this.required = required;
	}

	public String getLabel()
	{
		return this.label;
	}

	public Object getValue()
	{
		return this.value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public boolean isRequired()
	{
		return this.required;
	}
}

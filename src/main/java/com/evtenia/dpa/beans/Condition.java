package com.evtenia.dpa.beans;

import java.io.Serializable;

/**
 * Shows ("render") or hides ("hide") a field or tab while another field holds the value (for
 * project components a comma separated list of values). Resources name the other field as the
 * property, project components as the attribute.
 */
public class Condition implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String attribute = null;
	private String property = null;
	/**
	 * An element without an action attribute shows the field.
	 */
	private String action = "render";
	/**
	 * Compared with the other field's value; for project components it may list several values,
	 * separated by commas.
	 */
	private String value = null;

	public String getAttribute()
	{
		return attribute;
	}

	public void setAttribute(String attribute)
	{
		this.attribute = attribute;
	}

	public String getProperty()
	{
		return property;
	}

	public void setProperty(String property)
	{
		this.property = property;
	}

	/**
	 * "render" or "hide".
	 */
	public String getAction()
	{
		return action;
	}

	public void setAction(String action)
	{
		this.action = action;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}

package com.evtenia.dpa.dao;

import java.io.Serializable;

/**
 * One row of the settings table: a setting's name and its value as text.
 */
public class SettingVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name = null;
	private String value = null;

	/**
	 * Leaves name and value null, for filling through the setters.
	 */
	public SettingVO()
	{
	}

	/**
	 * A setting whose value is the text form of the given value (null stays null).
	 */
	public SettingVO(String name, Object value)
	{
		this.name = name;
		// The text is whatever toString gives, e.g. Integer 5 is stored as "5".
		this.value = value == null ? null : value.toString();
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
}

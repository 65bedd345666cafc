package com.evtenia.dpa.dao;

import com.evtenia.dpa.services.DataType;
import java.io.Serializable;

/**
 * An attribute of events: a value that trigger conditions can test and actions can use as a
 * variable.
 */
public class AttributeVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int id = 0;
	private String name = null;
	/**
	 * This decides which expressions a condition can apply. getAttributesForConditions leaves out
	 * attributes whose data type has none.
	 */
	private DataType dataType = null;
	private String description = null;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public DataType getDataType()
	{
		return dataType;
	}

	public void setDataType(DataType dataType)
	{
		this.dataType = dataType;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}
}

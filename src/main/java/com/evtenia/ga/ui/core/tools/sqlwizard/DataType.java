package com.evtenia.ga.ui.core.tools.sqlwizard;

import java.io.Serializable;

/**
   Holds the properties of a DataType
 
 */
public class DataType implements Serializable
{
	private static final long serialVersionUID = 6022016372274639993L;
	String name = null;
	int value = 0;
	int size = 0;
	int precision = 0;

	/**
	   Constructor
	 */
	public DataType(String name, int value, int size, int precision)
	{
		this.name = name;
		this.value = value;
		this.size = size;
		this.precision = precision;
	}

	/**
	   Returns the name of this type such as DECIMAL.
	   @return String - the name of the this type such as DECIMAL.
	 */
	public String getName()
	{
		return name;
	}

	/**
	   Returns the int value of type 
	   @return int - the type value
	   @see java.sql.Types for specifics
	 */
	public int getValue()
	{
		return value;
	}

	/**
	   Returns the string representation of this data type, used for display
	   and definition of a data type.
	   For example, VARCHAR(20), DECIMAL(10,5), etc.
	 */
	public String toString()
	{
		// Only DECIMAL shows precision, as DECIMAL(10,5); other types show only their size, as
		// VARCHAR(20). A null name throws.
		if (name.equalsIgnoreCase("decimal"))
			return name + "(" + size + "," + precision + ")";
		else
			return name + "(" + size + ")";
	}
}

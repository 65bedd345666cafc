package com.evtenia.ga.ui.core.tools.sqlwizard;

import java.io.Serializable;

/**
 * One column value of a test query's result row: the column name and the value as text.
 */
public class Result implements Serializable
{
	private static final long serialVersionUID = -1736430912374618835L;

	private String name = null;
	private String value = null;

	/**
	 * Fixed once built, since there are no setters. The value is already text, not the database
	 * type.
	 */
	public Result(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}
}

package com.evtenia.ga.ui.core.tools.sqlwizard;

import java.io.Serializable;

/**
 * Common part of the database objects the SQL wizard lists (schemas, tables, columns): a name and
 * an optional description.
 */
public class DBObject implements Serializable
{
	private static final long serialVersionUID = -6404870935329180213L;

	/**
	 * Package-visible, so classes of this package read them directly. The description may be null.
	 */
	String name = null;
	String description = null;

	/**
	 * Constructor
	 */
	public DBObject(String name, String description)
	{
		this.name = name;
		this.description = description;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}
}

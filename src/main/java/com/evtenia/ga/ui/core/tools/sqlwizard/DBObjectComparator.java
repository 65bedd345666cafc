package com.evtenia.ga.ui.core.tools.sqlwizard;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Compares two objects derived from DBObject by name; can be used in sorting.
 * 
 *
 */
public class DBObjectComparator implements Comparator<DBObject>, Serializable
{
	
	private static final long serialVersionUID = -4841509556402179129L;

	/**
	 * Constructor.
	 */
	public DBObjectComparator()
	{}
	
	/**
	 * The comparison is a case-sensitive name order; a null name throws.
	 */
	public int compare(DBObject obj1, DBObject obj2)
	{
		return obj1.getName().compareTo(obj2.getName());
	}
}

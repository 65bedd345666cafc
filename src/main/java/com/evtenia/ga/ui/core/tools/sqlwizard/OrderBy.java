package com.evtenia.ga.ui.core.tools.sqlwizard;

import com.evtenia.commons.StringUtilities;

import java.io.Serializable;

/**
 * Holds one ORDER BY entry: a column and its order, "ASCENDING" or "DESCENDING".
 */
public class OrderBy implements Serializable
{
	private static final long serialVersionUID = 5106324850738520347L;

	/**
	 * Package-visible and null until set.
	 */
	String column = null;
	String order = null;

	/**
	 * Constructor
	 */
	public OrderBy()
	{
	}

	public String getColumn()
	{
		return column;
	}

	public void setColumn(String column)
	{
		this.column = column;
	}

	public String getOrder()
	{
		return order;
	}

	public void setOrder(String order)
	{
		this.order = order;
	}

	/**
	 * Column and order are both required.
	 */
	public boolean isValid()
	{
		// An entry with no column or no order is invalid. The order text itself is not checked
		// against ASCENDING or DESCENDING.
		return !StringUtilities.isEmpty(column) && !StringUtilities.isEmpty(order);
	}
}

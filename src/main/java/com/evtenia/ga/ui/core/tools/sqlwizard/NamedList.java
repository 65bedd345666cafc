package com.evtenia.ga.ui.core.tools.sqlwizard;

import java.util.ArrayList;

/**
 * A list with a name, e.g. one group of database functions ("STRING FUNCTIONS") and its entries.
 */
public class NamedList<E> extends ArrayList<E>
{
	private static final long serialVersionUID = 3920750217853745396L;

	private String listName = null;

	/**
	 * The name is fixed at construction and the list starts empty. ArrayList equality compares
	 * only the elements and ignores the name.
	 */
	public NamedList(String listName)
	{
		this.listName = listName;
	}

	public String getListName()
	{
		return listName;
	}
}

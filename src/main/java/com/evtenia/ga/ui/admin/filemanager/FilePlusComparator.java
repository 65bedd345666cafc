/*
 * Orders FilePlus rows so that directories come before files in ascending order and after them in
 * descending order. Within the same kind it sorts by modification date or by size, with the name
 * as a tie-break, and otherwise by name ignoring case.
 */
package com.evtenia.ga.ui.admin.filemanager;

import com.evtenia.dpa.j2ee.forms.filemanager.SortColumn;
import com.evtenia.ga.ui.core.util.SortOrder;

import java.io.Serializable;
import java.util.Comparator;

public class FilePlusComparator implements Comparator<FilePlus>, Serializable
{
	private static final long serialVersionUID = 8128605010572399701L;

	private SortOrder order = null;
	private SortColumn column = null;

	/**
	 * Both strings are parsed once here; the parsed column and order drive every later compare
	 * call.
	 */
	public FilePlusComparator(String column, String order)
	{
		this.column = SortColumn.parse(column);
		this.order = SortOrder.parse(order);
	}

	public int compare(FilePlus left, FilePlus right)
	{
		boolean a = left.isDirectory();
		boolean b = right.isDirectory();

		//left is directory and right is file
		if (a && !b)
		{
			if (order == SortOrder.DESCENDING)
				return 1;

			else
				return -1;
		}
		//right is directory and left is file
		else if (!a && b)
		{
			if (order == SortOrder.DESCENDING)
				return -1;

			else
				return 1;
		}

		//both are directories OR both are files
		else
		{
			if (column == SortColumn.MOD_DATE)
			{
				return compareModDate(left, right);
			}

			else if (column == SortColumn.SIZE)
			{
				return compareSize(left, right);
			}

			// Any column other than MOD_DATE and SIZE, including whatever parse returned for an
			// unknown string, sorts by name.
			return compareName(left, right);
		}
	}

	private int compareName(FilePlus left, FilePlus right)
	{
		int diff = left.getName().compareToIgnoreCase(right.getName());

		if (order == SortOrder.DESCENDING)
			return -diff;

		else
			return diff;
	}

	private int compareModDate(FilePlus left, FilePlus right)
	{
		int diff = 0;

		long leftModDate = left.getLastModified();
		long rightModDate = right.getLastModified();

		// Longs are compared directly rather than subtracted, so a large gap between times cannot
		// overflow an int result.
		if (leftModDate > rightModDate)
			diff = 1;

		else if (leftModDate < rightModDate)
			diff = -1;

		else
			diff = compareName(left, right);

		if (order == SortOrder.DESCENDING)
			return -diff;

		else
			return diff;
	}

	private int compareSize(FilePlus left, FilePlus right)
	{
		int diff = 0;

		long leftSize = left.getLength();
		long rightSize = right.getLength();

		if (leftSize > rightSize)
			diff = 1;

		else if (leftSize < rightSize)
			diff = -1;

		else
			diff = compareName(left, right);

		if (order == SortOrder.DESCENDING)
			return -diff;

		else
			return diff;
	}
}

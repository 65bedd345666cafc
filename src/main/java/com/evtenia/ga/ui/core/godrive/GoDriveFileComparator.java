/*
 * Orders GoDrive items for a listing by keeping workspaces apart from other items, then ranking
 * the rest by a sort column and direction parsed from strings in the constructor. compare applies
 * the workspace rule first, then hands off to one of three helpers, each of which applies the
 * DESCENDING flip itself.
 */
package com.evtenia.ga.ui.core.godrive;

import com.evtenia.dpa.j2ee.forms.filemanager.SortColumn;
import com.evtenia.ga.ui.core.util.SortOrder;

import java.io.Serializable;
import java.util.Comparator;

public class GoDriveFileComparator implements Comparator<GoDriveItemUI>, Serializable
{
	private static final long serialVersionUID = 5660122535689666319L;
	
	private SortOrder order = null;
	private SortColumn column = null;

	/**
	 * Column and order come from strings through the parse methods, and neither field changes
	 * after construction.
	 */
	public GoDriveFileComparator(String aColumn, String aOrder)
	{
		column = SortColumn.parse(aColumn);
		order = SortOrder.parse(aOrder);
	}
	
	@Override
	public int compare(GoDriveItemUI aO1, GoDriveItemUI aO2)
	{
		boolean isO1Workspace = aO1.isWorkspace();
		boolean isO2Workspace = aO2.isWorkspace();
		
		// Workspaces sort ahead of other items in ascending order and behind them in descending
		// order; for example, an ascending comparison of a workspace with a file gives -1.
		if (isO1Workspace && !isO2Workspace)
		{
		    return order == SortOrder.DESCENDING ? 1 : -1;
		}
		
		if (!isO1Workspace && isO2Workspace)
		{
		    return order == SortOrder.DESCENDING ? -1 : 1;
		}
		
		if (column == SortColumn.MOD_DATE)
		{
		    return compareModDate(aO1, aO2);
		}
		
		if (column == SortColumn.SIZE)
		{
		    return compareSize(aO1, aO2);
		}
		
		// Any column other than MOD_DATE and SIZE sorts by name.
		return compareName(aO1, aO2);
	}
	
	private int compareName(GoDriveItemUI aO1, GoDriveItemUI aO2)
	{
		// Case-insensitive, so "alpha" sorts before "Beta" when ascending.
		int value = aO1.getName().compareToIgnoreCase(aO2.getName());
		return order == SortOrder.DESCENDING ? -value : value;
	}

	private int compareModDate(GoDriveItemUI aO1, GoDriveItemUI aO2)
	{
		int value = 0;
		long o1ModDate = aO1.getModifiedOn();
		long o2ModDate = aO2.getModifiedOn();
		if (o1ModDate > o2ModDate)
		{
		    value = 1;
		}
		else if (o1ModDate < o2ModDate)
		{
		    value = -1;
		}
		else
		{
		    // Same modification date: fall back to the name
		    value = compareName(aO1, aO2);
		}
		return order == SortOrder.DESCENDING ? -value : value;
	}
	
	private int compareSize(GoDriveItemUI aO1, GoDriveItemUI aO2)
	{
		int value = 0;
		long o1Size = aO1.getLength();
		long o2Size = aO2.getLength();
		if (o1Size > o2Size)
		{
		    value = 1;
		}
		else if (o1Size < o2Size)
		{
		    value = -1;
		}
		else
		{
		    // Same size: fall back to the name
		    value = compareName(aO1, aO2);
		}
		return order == SortOrder.DESCENDING ? -value : value;
	}
}

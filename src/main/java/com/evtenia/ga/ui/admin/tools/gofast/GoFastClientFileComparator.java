/*
 * Orders remote file entries for the chooser table. Directories come before files in ascending
 * order and after them in descending order. Same-kind entries are then compared by modification
 * time, size or name, depending on the column. Time and size ties fall back to a case-insensitive
 * name comparison, and a null order is treated as ascending.
 */
package com.evtenia.ga.ui.admin.tools.gofast;

import com.evtenia.commons.SortOrder;
import com.evtenia.dpa.j2ee.forms.filemanager.SortColumn;
import com.evtenia.gofast.client.GoFastClientFile;

import java.io.Serializable;
import java.util.Comparator;

public class GoFastClientFileComparator implements Comparator<GoFastClientFile>,Serializable
{
	private static final long serialVersionUID = -4286467038302821352L;
	
	private SortOrder order = null;
	private SortColumn column = null;

	/**
	 * Constructor.
	 * 
	 * @param column The column to sort.
	 * @param order The sort order.
	 */	
	public GoFastClientFileComparator(SortColumn column, SortOrder order)
	{
		this.column = column;
		this.order = order;
	}
	
	public int compare(GoFastClientFile file1, GoFastClientFile file2)
	{
		boolean file1_folder = file1.isDirectory();
		boolean file2_folder = file2.isDirectory();
		// For a folder against a file, ascending returns -1, so the folder sorts first.
		if ((file1_folder) && (!file2_folder))
		{
			if (this.order == SortOrder.DESCENDING)
				return 1;
			else
				return -1;
		}
		if ((!file1_folder) && (file2_folder))
		{
			if (this.order == SortOrder.DESCENDING)
				return -1;
			else
				return 1;
		}
		if (column == SortColumn.MOD_DATE)
			return compareModDate(file1, file2);
		if (column == SortColumn.SIZE)
			return compareSize(file1, file2);
		// Any other column, including null, sorts by name.
		return compareName(file1, file2);
	}	
	
	private int compareName(GoFastClientFile str1, GoFastClientFile str2)
	{
		String str1_nm = str1.getName();
		String str2_nm = str2.getName();
		// Ignoring case makes "Alpha" and "alpha" compare equal.
		int result = str1_nm.compareToIgnoreCase(str2_nm);
		
		if (order == SortOrder.DESCENDING)
			return -result;
		else
			return result;		
	}	
	
	private int compareModDate(GoFastClientFile file1, GoFastClientFile file2)
	{
		long file1_modDate = file1.getLastModified();
		long file2_modDate = file2.getLastModified();
		int result = 0;
		// Explicit comparisons keep the result at -1, 0 or 1 and avoid narrowing a long difference
		// to an int.
		if (file1_modDate > file2_modDate)
			result = 1;
		else if (file1_modDate < file2_modDate)
			result = -1;
		else
		{
			result = compareName(file1,file2);
		}
		
		if (order == SortOrder.DESCENDING)
			return -result;
		else
			return result;
	}
	
	private int compareSize(GoFastClientFile file1, GoFastClientFile file2)
	{
		long file1_size = file1.getSize();
		long file2_size = file2.getSize();
		int result = 0;
		if (file1_size > file2_size)
			result = 1;
		else if (file1_size < file2_size)
			result = -1;
		else
		{
			result = compareName(file1,file2);
		}
		
		if (order == SortOrder.DESCENDING)
			return -result;
		else
			return result;
	}	
}

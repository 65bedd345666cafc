/*
 * Orders WebClientFile entries for a file listing. Directories and files are first separated by
 * type, then sorted by the chosen column. Modification date and size fall back to a
 * case-insensitive name comparison when they are equal. Descending order reverses both the
 * directory placement and the column comparison.
 */
package com.evtenia.dpa.services.filesystem;

import com.evtenia.commons.SortOrder;
import com.evtenia.dpa.j2ee.forms.filemanager.SortColumn;
import com.evtenia.ga.ui.wc.basicinterface.WebClientFile;

import java.io.Serializable;
import java.util.Comparator;

public class WebClientFileComparator implements Comparator<WebClientFile>,Serializable
{
	private static final long serialVersionUID = -1569351830903736545L;

	private SortOrder order = null;
	private SortColumn column = null;

	public WebClientFileComparator(SortColumn column,SortOrder order)
	{
		this.column=column;
		this.order=order;
	}

	@Override
	public int compare(WebClientFile f1,WebClientFile f2)
	{
			//Folders before files; descending order puts them after files
		boolean d1=f1.isDirectory();
		boolean d2=f2.isDirectory();
		if(d1 && !d2)
			return (order==SortOrder.DESCENDING) ? 1 : -1;
		else if (!d1 && d2)
			return (order==SortOrder.DESCENDING) ? -1 : 1;
		
		// Any column other than MOD_DATE and SIZE, null included, sorts by name.
		if(column==SortColumn.MOD_DATE)
			return compareModDate(f1,f2);
		else if(column==SortColumn.SIZE)
			return compareSize(f1,f2);
		else
			return compareName(f1,f2);
	}
	
	private int compareName(WebClientFile f1,WebClientFile f2)
	{
	    int res=f1.getName().compareToIgnoreCase(f2.getName());
		if(order==SortOrder.DESCENDING)
			return -res;
		return res;
	}
	
	private int compareModDate(WebClientFile f1,WebClientFile f2)
	{
		long m1=f1.getLastModified();
		long m2=f2.getLastModified();

		int ret=0;
		if(m1>m2) ret=1;
		else if(m1<m2) ret=-1;
		else ret=compareName(f1,f2);
		
		// On equal dates the name result is already reversed for descending order and is reversed
		// again here, so ties end in ascending name order. For "a" and "b" in descending order,
		// compareName gives a positive value and this returns a negative one.
		if(order==SortOrder.DESCENDING)
			return -ret;
		return ret;
	}	
	
	private int compareSize(WebClientFile f1,WebClientFile f2)
	{
		long s1=f1.getLength();
		long s2=f2.getLength();
		
		int ret=0;
		if(s1>s2) ret=1;
		else if(s1<s2) ret=-1;
		else ret=compareName(f1,f2);

		// As with dates, ties on size end in ascending name order in both sort orders.
		if(order==SortOrder.DESCENDING)
			return -ret;
		return ret;
	}
}

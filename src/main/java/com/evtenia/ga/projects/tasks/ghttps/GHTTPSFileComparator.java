/*
 * Orders remote file entries for a sortable listing: directories are grouped apart from files, and
 * entries within a group are ordered by modification time, size or name, as set by the column and
 * order given at construction. Name comparisons ignore case and also break ties in the time and
 * size orderings.
 */
package com.evtenia.ga.projects.tasks.ghttps;

import com.evtenia.commons.SortOrder;
import com.evtenia.dpa.j2ee.forms.filemanager.SortColumn;
import com.evtenia.ghttpsclient.utils.GHTTPSFile;

import java.io.Serializable;
import java.util.Comparator;

public class GHTTPSFileComparator implements Comparator<GHTTPSFile>,Serializable {

	private static final long serialVersionUID = -4286467038302821352L;
	private SortOrder order=null;
	private SortColumn column=null;
	
	public GHTTPSFileComparator(SortColumn column,SortOrder order) {
		super();
		
		this.column=column;
		this.order=order;
	}

	@Override
	public int compare(GHTTPSFile o1, GHTTPSFile o2) {		
		boolean isDir1=o1.isDirectory();
		boolean isDir2=o2.isDirectory();
		
		// Directories come first under any order other than DESCENDING and last under DESCENDING,
		// decided before the column is consulted; a null order counts as ascending.
		if(isDir1==true && isDir2==false) {
			if(order==SortOrder.DESCENDING)return 1;
			return -1;
		}
		if(isDir1==false && isDir2==true) {
			if(order==SortOrder.DESCENDING)return -1;
			return 1;
		}
		
		// A null column, or any column other than MOD_DATE and SIZE, sorts by name.
		if(column==SortColumn.MOD_DATE) return compareModDate(o1, o2);
		if(column==SortColumn.SIZE) return compareSize(o1, o2);
				
		return compareName(o1, o2);
	}
	
	private int compareName(GHTTPSFile f1,GHTTPSFile f2) {
		int val=f1.getName().compareToIgnoreCase(f2.getName());
		if(order==SortOrder.DESCENDING)return -val;
		return val;
	}
	private int compareModDate(GHTTPSFile f1,GHTTPSFile f2) {
		int val=0;
		long t1=f1.getLastModified();
		long t2=f2.getLastModified();
		
		// Uses explicit comparisons rather than subtracting the longs, whose difference could
		// overflow or lose bits when narrowed to int.
		if(t1>t2)val=1;
		else if(t1<t2)val=-1;
		else val=compareName(f1, f2);
		
		if(order==SortOrder.DESCENDING)val=-val;
		return val;
	}
	private int compareSize(GHTTPSFile f1,GHTTPSFile f2) {
		int val=0;
		long t1=f1.getSize();
		long t2=f2.getSize();
		
		if(t1>t2)val=1;
		else if(t1<t2)val=-1;
		else val=compareName(f1, f2);
		
		if(order==SortOrder.DESCENDING)val=-val;
		return val;
	}

}

/*
 * Orders shared files so that folders come before plain files, and items of the same kind sort by
 * display name, ignoring case. Descending order reverses both rules, so files come first and names
 * run Z to A.
 */
package com.evtenia.ga.ui.core.sharedfiles;

import com.evtenia.ga.ui.core.util.SortOrder;

import java.io.Serializable;
import java.util.Comparator;

public class SharedFileComparator implements Comparator<SharedFileUI>, Serializable{

	private static final long serialVersionUID = -610113300828859209L;
	
	private SortOrder order = null;
	
	public SharedFileComparator(String order) {
		this.order = SortOrder.parse(order);
	}

	@Override
	public int compare(SharedFileUI ui1, SharedFileUI ui2) {
		boolean f1 = ui1.isFolder();
		boolean f2 = ui2.isFolder();
		
		// In ascending order a folder compared with a file returns -1, so the folder sorts first.
		if(f1 && !f2) {
			if(order == SortOrder.DESCENDING){
				return 1;
			}
			return -1;
		}
		
		if(!f1 && f2) {
			if(order == SortOrder.DESCENDING){
				return -1;
			}
			return 1;
		}
		// Reached only when both items are folders or both are files.
		return compareName(ui1,ui2);
	}
	
	private int compareName(SharedFileUI ui1, SharedFileUI ui2) {
		int result = ui1.getName().compareToIgnoreCase(ui2.getName());
		if(order == SortOrder.DESCENDING) {
			return -result;
		}
		return result;
	}
}

/*
 * Orders active sessions by creation time, newest first unless ASCENDING is given.
 */
package com.evtenia.dpa.services;

import com.evtenia.commons.SortOrder;

import java.util.Comparator;

public class ActiveSessionComparator implements Comparator<ActiveSession> {

	private SortOrder sortOrder = null;
	
	public ActiveSessionComparator() {
		this(SortOrder.DESCENDING);
	}
	
	public ActiveSessionComparator(SortOrder sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	@Override
	public int compare(ActiveSession o1, ActiveSession o2) {
		
		long second1 = o1.getCreationTime();
		long second2 = o2.getCreationTime();
		
		// Explicit comparisons avoid the overflow that subtracting two longs could cause. A null
		// sortOrder throws NullPointerException at the switch, and any other enum value reaches
		// the RuntimeException.
		switch (sortOrder) {
			case DESCENDING:
				if (second1 < second2) return 1;
				if (second1 > second2) return -1;
				return 0;
		
			case ASCENDING:
				if (second1 < second2) return -1;
				if (second1 > second2) return 1;
				return 0;
		}
		
		throw new RuntimeException("Unimplemented sortOrder: " + sortOrder);
	}

}

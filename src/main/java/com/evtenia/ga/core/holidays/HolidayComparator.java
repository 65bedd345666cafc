/*
 * Orders HolidayVO records ascending by their time value, returning -1, 0 or 1. Because it is
 * Serializable, it can be stored inside serializable sorted collections.
 */
package com.evtenia.ga.core.holidays;

import com.evtenia.ga.data.db.scheduler.HolidayVO;

import java.io.Serializable;
import java.util.Comparator;

public class HolidayComparator implements Comparator<HolidayVO>, Serializable {
	private static final long serialVersionUID = -2396006249319156987L;

	@Override
	public int compare(HolidayVO h1, HolidayVO h2) {
		long t1 = h1.getTime();
		long t2 = h2.getTime();
		if (t1 > t2)
			return (1);
		else if (t1 < t2)
			return (-1);
		return (0);
	}
}

/*
 * Translates a REST date-range code and a time-line word into the core DateRangeType. The numeric
 * code alone is ambiguous, because past and future ranges of the same length share a code, so the
 * time line picks between them.
 */
package com.evtenia.ga.ws.rest.gacmd;

import com.evtenia.ga.core.definitions.DateRangeType;

public enum RestDateRangeType
{
	TODAY(1,DateRangeType.TODAY, null), 
	YESTERDAY(2,DateRangeType.YESTERDAY, "past"), 
	LAST_7_DAYS(7,DateRangeType.LAST_7_DAYS, "past"), 
	LAST_30_DAYS(30,DateRangeType.LAST_30_DAYS, "past"), 
	LAST_90_DAYS(90,DateRangeType.LAST_90_DAYS, "past"), 
	LAST_180_DAYS(180,DateRangeType.LAST_180_DAYS, "past"), 
	LAST_365_DAYS(365,DateRangeType.LAST_365_DAYS, "past"),
	
	TOMORROW(2, DateRangeType.TOMORROW, "future"),
	NEXT_7_DAYS(7, DateRangeType.NEXT_7_DAYS, "future"), 
	NEXT_30_DAYS(30, DateRangeType.NEXT_30_DAYS, "future"), 
	NEXT_90_DAYS(90, DateRangeType.NEXT_90_DAYS, "future"), 
	NEXT_180_DAYS(180, DateRangeType.NEXT_180_DAYS, "future"), 
	NEXT_365_DAYS(365, DateRangeType.NEXT_365_DAYS, "future");
	
	private int value = -1;
	private String timeLine = null;
	private DateRangeType type = null;
	
	RestDateRangeType(int value, DateRangeType type,  String timeLine)
	{
		this.value = value;
		this.type = type;
		this.timeLine = timeLine;
	}
	
	// Code 1 always resolves to TODAY, whatever the time line is
	public static DateRangeType getDateRangeType(int value, String timeLine) 
	{
		// Matching ignores case, so (2, "Future") gives TOMORROW. TODAY is reachable only through
		// code 1, because its null time line never equals a string.
		for (RestDateRangeType d : RestDateRangeType.values())
			if (d.value == value && timeLine.equalsIgnoreCase(d.timeLine) || (value == 1))
				return d.type;
		
		throw new IllegalArgumentException("Invalid Date Range Code : "+value);
	}
}

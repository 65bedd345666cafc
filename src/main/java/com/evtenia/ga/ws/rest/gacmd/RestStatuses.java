/*
 * Converts a REST status bitmask into one-letter status codes. The unresolved variants drop
 * SUCCESS, and the all-status variants ignore any mask.
 */
package com.evtenia.ga.ws.rest.gacmd;

import java.util.ArrayList;
import java.util.List;

public enum RestStatuses
{
	ACTIVE(1, "A"),
	SUCCESS(2, "S"),
	FAILED(4, "F"),
	CANCELED(8, "C");
	
	private int key = -1;
	private String value = null;
	
	RestStatuses(int key, String value)
	{
		this.key = key;
		this.value = value;
	}
	
	public static String[] getStatuses(int bitmask)
	{		
		List<String> statuses = new ArrayList<String>(3);
		// A mask of 0 returns an empty array, not null, and bits above 8 are ignored.
		for (RestStatuses s: RestStatuses.values())
			if ((bitmask & s.key) > 0)
				statuses.add(s.value);
		
		return statuses.toArray(new String[(statuses.size())]);		
	}
	
	public static String[] getUnresolvedStatuses(int bitmask)
	{		
		List<String> statuses = new ArrayList<String>(3);
		// SUCCESS is excluded whatever the mask says, so bitmask 7 gives {"A","F"} here but
		// {"A","S","F"} from getStatuses.
		for (RestStatuses s: RestStatuses.values())
			if ((bitmask & s.key) > 0 && (s.key != RestStatuses.SUCCESS.key))
				statuses.add(s.value);
		
		return statuses.toArray(new String[(statuses.size())]);		
	}
	
	public static String[] getAllStatuses()
	{		
		List<String> statuses = new ArrayList<String>(3);
		for (RestStatuses s: RestStatuses.values())
			statuses.add(s.value);
		
		return statuses.toArray(new String[(statuses.size())]);		
	}
	
	public static String[] getAllUnresolvedStatuses()
	{		
		List<String> statuses = new ArrayList<String>(3);
		// Always returns {"A","F","C"}, the three statuses other than SUCCESS, in declaration
		// order.
		for (RestStatuses s: RestStatuses.values())
			if (s.key != RestStatuses.SUCCESS.key)
				statuses.add(s.value);
		
		return statuses.toArray(new String[(statuses.size())]);		
	}
}

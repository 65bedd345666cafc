/*
 * Orders RepeatableScheduledJob objects by absolute repeat time, earliest first.
 */
package com.evtenia.ga.projects.runtime;

import java.util.Comparator;

public class RepeatableJobComparator 
implements Comparator<RepeatableScheduledJob>
{
	public int compare(RepeatableScheduledJob j0,RepeatableScheduledJob j1) 
	{
		long j0Time=j0.getRepeatTime();
		long j1Time=j1.getRepeatTime();
		// The comparison is done explicitly instead of subtracting, because a long difference cast
		// to int could overflow and flip the sign; for example, 100 versus 200 returns -1.
		if(j0Time>j1Time)
			return(1);
		if(j0Time<j1Time)
			return(-1);
		return(0);
	}

}

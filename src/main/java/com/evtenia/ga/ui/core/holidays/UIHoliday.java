/*
 * Extends Holiday with the actual calendar day beside the observed day, which the parent stores as
 * its date, plus a flag callers set to mark the holiday as already present.
 */
package com.evtenia.ga.ui.core.holidays;

import com.evtenia.ga.core.holidays.Holiday;

import java.util.Calendar;

public class UIHoliday extends Holiday
{
	private Calendar actualDate = null;
	private boolean alreadyExists = false;
	
	public UIHoliday(String name, Calendar actual, Calendar observed)
	{
		super(name, observed.getTimeInMillis());
		actualDate = actual;
	}
	
	public Calendar getActualDate()
	{
		return actualDate;
	}
	
	public Calendar getObservedDate()
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(this.date);
		return c;
	}
	
	public boolean isAlreadyExists()
	{
		return alreadyExists;
	}
	
	public void setAlreadyExists(boolean b)
	{
		alreadyExists = b;
	}
}

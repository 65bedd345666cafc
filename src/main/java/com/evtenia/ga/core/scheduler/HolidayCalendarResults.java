/*
 * Holds a page or a full list of holiday calendars plus the total count from SearchResults. The
 * list starts empty, so a search with no rows returns an empty list.
 */
package com.evtenia.ga.core.scheduler;

import com.evtenia.ga.core.common.SearchResults;
import com.evtenia.ga.data.db.scheduler.HolidayCalendarVO;

import java.util.ArrayList;
import java.util.List;

public class HolidayCalendarResults extends SearchResults
{
	
	private List<HolidayCalendarVO> calendars = new ArrayList<HolidayCalendarVO> (10);

	/**
	 * getter for calendars
	 * @return List<HolidayCalendarVO>
	 */
	public List<HolidayCalendarVO> getCalendars() 
	{
		return calendars;
	}

	/**
	 * setter for calendars
	 * @param calendars
	 */
	public void setCalendars(List<HolidayCalendarVO> calendars) 
	{
		this.calendars = calendars;
	}
}

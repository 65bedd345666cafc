/*
 * Builds the list of ten US holidays for a given year, in calendar order. Fixed-date holidays come
 * from a month and day, the others from a weekday and its position in the month. Both paths
 * normalize the time, copy the actual date, and shift the copy off weekends to get the observed
 * date.
 */
package com.evtenia.ga.ui.core.holidays;

import com.evtenia.dpa.scheduler.TriggerUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class USHolidays 
{
	public static List<UIHoliday> getHolidays(int year)
	{
		List<UIHoliday> list = new ArrayList<UIHoliday>();
		list.add(getDateBasedHoliday("New Year's Day", year, Calendar.JANUARY, 1));
		list.add(getDayBasedHoliday("Martin Luther King Day", year, Calendar.JANUARY, Calendar.MONDAY, 3));
		list.add(getDayBasedHoliday("President's Day", year, Calendar.FEBRUARY, Calendar.MONDAY, 3));
		// A position of -1 selects the last Monday of May rather than counting from the start of
		// the month.
		list.add(getDayBasedHoliday("Memorial Day", year, Calendar.MAY, Calendar.MONDAY, -1));
		list.add(getDateBasedHoliday("Independence Day", year, Calendar.JULY, 4));
		list.add(getDayBasedHoliday("Labor Day", year, Calendar.SEPTEMBER, Calendar.MONDAY, 1));
		list.add(getDayBasedHoliday("Columbus Day", year, Calendar.OCTOBER, Calendar.MONDAY, 2));
		list.add(getDateBasedHoliday("Veterans Day", year, Calendar.NOVEMBER, 11));
		list.add(getDayBasedHoliday("Thanksgiving Day", year, Calendar.NOVEMBER, Calendar.THURSDAY, 4));
		list.add(getDateBasedHoliday("Christmas Day", year, Calendar.DECEMBER, 25));
		return list;
	}
	
	private static UIHoliday getDateBasedHoliday(String name, int year, int month, int day)
	{
		Calendar actual = Calendar.getInstance();
		actual.set(year, month, day);
		TriggerUtilities.normalizeTime(actual);
		// Cloning keeps the actual date unchanged while the copy is shifted.
		Calendar observed = (Calendar)actual.clone();
		adjustHoliday(observed);
		return new UIHoliday(name, actual, observed);
	}
	
	private static UIHoliday getDayBasedHoliday(String name, int year, int month, int dayOfWeek, int which)
	{
		Calendar actual = Calendar.getInstance();
		actual.set(Calendar.YEAR, year);
		actual.set(Calendar.MONTH, month);
		actual.set(Calendar.DAY_OF_WEEK, dayOfWeek);
		actual.set(Calendar.DAY_OF_WEEK_IN_MONTH, which);
		TriggerUtilities.normalizeTime(actual);
		Calendar observed = (Calendar)actual.clone();
		adjustHoliday(observed);
		return new UIHoliday(name, actual, observed);
	}	
	
	private static void adjustHoliday(Calendar c)
	{
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		// A Saturday holiday is observed the Friday before and a Sunday one the Monday after; for
		// example, July 4 on a Saturday gives an observed July 3.
		if(dayOfWeek == Calendar.SATURDAY)
			c.add(Calendar.DAY_OF_MONTH, -1);
		else if(dayOfWeek == Calendar.SUNDAY)
			c.add(Calendar.DAY_OF_MONTH, 1);
	}
}

/*
 * Works with a week encoded as bit flags, 1 for Sunday through 64 for Saturday, using localized
 * weekday names loaded once from the current settings' locale. The same names feed the selectable
 * day list and the display formatter, and isUserAllowed tests the current day against a user's
 * stored flags.
 */
package com.evtenia.dpa.services;

import com.evtenia.commons.LocalizationUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.WebUserVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.faces.model.SelectItem;

public class DayOfWeekUtilities extends com.evtenia.commons.util.DayOfWeekUtilities
{
	/**
	 * Indexes 1 to 7 are paired with flags 1 to 64, and index 0 is not read here; it must be
	 * declared before AVAILABLE_DAYS because static fields initialize in textual order and
	 * getAllAvailable reads this array.
	 */
	public static final String[] WEEKDAY_STRINGS = getWeekdayStrings();
	public static final List<SelectItem> AVAILABLE_DAYS = getAllAvailable();
	
	@SuppressWarnings("static-access")
	private static String[] getWeekdayStrings()
	{
		return(LocalizationUtilities.getLocalizedWeekdays(DPASettings.getCurrentSettings().getLocale()));
	}
	
	private static List<SelectItem> getAllAvailable()
	{
		// day flag bits, Sunday through Saturday
		int [] days = new int[] { 1, 2, 4, 8, 16, 32, 64 };
		List<SelectItem> 	m_list = new ArrayList<SelectItem>(7);
		
		for(int i=0;i<days.length;i++)
			m_list.add(new SelectItem(String.valueOf(days[i]), WEEKDAY_STRINGS[i + 1]));
		
		return(m_list);
	}
	
	public static boolean isUserAllowed(WebUserVO user_vo)
	{
		Calendar 	cal = Calendar.getInstance();
		int			day_flags = user_vo.getLimitDaysOfWeek(), today = 0;
		
		switch(cal.get(Calendar.DAY_OF_WEEK))
		{
		case Calendar.SUNDAY:
			today= 1;
			break;
		case Calendar.MONDAY:
			today = 2;
			break;
		case Calendar.TUESDAY:
			today = 4;
			break;
		case Calendar.WEDNESDAY:
			today = 8;
			break;
		case Calendar.THURSDAY:
			today = 16;
			break;
		case Calendar.FRIDAY:
			today = 32;
			break;
		case Calendar.SATURDAY:
			today = 64;
			break;
		}
		
		// Example: flags 62 (Monday to Friday) on a Sunday give 62 & 1 = 0, so access is refused;
		// flags of 0 refuse every day.
		return((day_flags&today) >= 1);
	}

	public static String formatDaysForDisplay(int daysofweek)
	{
		StringBuilder 	sb = new StringBuilder(64);
		List<String>	list = decode(daysofweek);
		
		for(int i=0;i<list.size();i++)
		{
			int day = Integer.parseInt(list.get(i)), weekday = 0;
			
			// map the day flag bit to its index in WEEKDAY_STRINGS
			if(day==1)
				weekday = 1;
			else if(day==2)
				weekday = 2;
			else if(day==4)
				weekday = 3;
			else if(day==8)
				weekday = 4;
			else if(day==16)
				weekday = 5;
			else if(day==32)
				weekday = 6;
			else if(day==64)
				weekday = 7;
			
			if(weekday>0)
			{
				sb.append(WEEKDAY_STRINGS[weekday]);
				
				if(i<list.size()-1)
					sb.append(", ");
			}
		}
		
		return(sb.toString());
	}
}

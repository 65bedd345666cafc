/*
 * Reports differences between two holiday calendars: name, description, weekend days and
 * individual holidays. Holidays are matched across the calendars by their compare id in two
 * passes, so changed or removed holidays and added ones each produce a row. Only holidays that are
 * HolidayVOComparable instances take part.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.data.db.scheduler.HolidayCalendarVO;
import com.evtenia.ga.data.db.scheduler.HolidayVO;
import com.evtenia.ga.data.db.scheduler.HolidayVOComparable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

public class HolidayCalendarComparator extends GenericComparator {

	private HolidayCalendarVO oldHolidayCalendar;
	private HolidayCalendarVO newHolidayCalendar;
	
	public HolidayCalendarComparator(HolidayCalendarVO newHolidayCalendar, HolidayCalendarVO oldHolidayCalendar) {
		this.newHolidayCalendar = newHolidayCalendar;
		this.oldHolidayCalendar = oldHolidayCalendar;
	}
	
	@Override
	public List<DifferenceResult> compare() {
		checkField("label.name", newHolidayCalendar.getName(), oldHolidayCalendar.getName());
		checkField("label.description", newHolidayCalendar.getDescription(), oldHolidayCalendar.getDescription());
		checkField("label.weekends", getWeekendsString(newHolidayCalendar.getWeekends()), getWeekendsString(oldHolidayCalendar.getWeekends()));
		compareHolidays();
		return compareResults;
	}

	private void compareHolidays() {
		// The first pass matches each old holiday against the new ones by id. The second matches
		// the new ones against the old to catch additions.
		if (oldHolidayCalendar != null) {
			List<HolidayVO> holidays = new ArrayList<HolidayVO>(oldHolidayCalendar.getHolidays());
			HashMap<Integer, HolidayVO> newHolidays = getHolidayMap(newHolidayCalendar.getHolidays());
			compareHolidays(holidays, newHolidays, true);
			
			holidays = new ArrayList<HolidayVO>(newHolidayCalendar.getHolidays());
			HashMap<Integer, HolidayVO> oldHolidays = getHolidayMap(oldHolidayCalendar.getHolidays());
			compareHolidays(holidays, oldHolidays, false);
		}
	}
	
	private void compareHolidays(List<HolidayVO> holidays, HashMap<Integer, HolidayVO> holidayMap, boolean compareNewValue) {
		for (HolidayVO holiday: holidays) {
			if (holiday instanceof HolidayVOComparable) {
				HolidayVOComparable holidayVOComparable = (HolidayVOComparable)holiday;
				HolidayVO mapHolidayVO = holidayMap.get(holidayVOComparable.getCompareId());
				// For each old holiday, the matching new holiday is compared with it. If that id
				// is gone, the holiday was removed and its new side is empty text.
				if (compareNewValue) {
					checkField("label.holiday", getFormattedHoliday(mapHolidayVO), getFormattedHoliday(holiday));
				}
				else {
					// Matched pairs were already checked in the first pass, so only new holidays
					// with no old counterpart are reported here, with an empty old value.
					if (mapHolidayVO == null) {
						checkField("label.holiday", getFormattedHoliday(holiday), getFormattedHoliday(mapHolidayVO));
					}
				}
			}
		}
	}

	private String getWeekendsString(List<String> weekendDays) {
		StringBuilder sb = new StringBuilder();
		// Each day code is looked up as label.weekend.<code> and the names are joined with ", " in
		// list order, so the same days in another order give a different string.
		for (int i = 0; i < weekendDays.size(); i++) {
			String dayString = weekendDays.get(i);
			sb.append(getBundleString("label.weekend." + dayString));
			if (i + 1 < weekendDays.size()) {
				sb.append(", ");
			}
		}
		return sb.toString();
	}
	
	private HashMap<Integer, HolidayVO> getHolidayMap(Set<HolidayVO> holidays) {
		HashMap<Integer, HolidayVO> map = new HashMap<Integer, HolidayVO>();
		for (HolidayVO holiday: holidays) {
			if (holiday instanceof HolidayVOComparable) {
				HolidayVOComparable holidayVOComparable = (HolidayVOComparable)holiday;
				// A later holiday with the same compare id replaces the earlier one in the map.
				map.put(holidayVOComparable.getCompareId(), holidayVOComparable);
			}
		}
		return map;
	}
	
	private String getFormattedHoliday(HolidayVO vo) {
		if (vo == null) {
			return "";
		}
		// Formats the date with the current settings' date format and adds the name in
		// parentheses. A null holiday gives an empty string.
		return DPASettings.getCurrentSettings().getDateFormat().format(vo.getDate())+" ("+vo.getName()+")";
	}
	
	@Override
	public String getBundleString(String name) {
		return ResourceBundle.getBundle("com.evtenia.ga.core.comparator.HolidayCalendarComparator", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(name);
	}
}

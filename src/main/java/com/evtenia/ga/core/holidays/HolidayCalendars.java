/*
 * Lazily builds HolidayCalendar objects from scheduler records and caches them per calendar id in
 * one process-wide instance. getCalendar fills the cache on a miss, and refresh drops every cached
 * calendar so the next request reloads it.
 */
package com.evtenia.ga.core.holidays;

import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.scheduler.SchedulerAPI;
import com.evtenia.ga.data.db.scheduler.HolidayCalendarVO;
import com.evtenia.ga.data.db.scheduler.HolidayVO;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HolidayCalendars {
   private static final Logger LOGGER = LoggerFactory.getLogger(HolidayCalendars.class);

   /**
    * The single shared instance is created on the first getInstance call.
    */
   private static HolidayCalendars instance = null;
   private Map<Integer,HolidayCalendar> calendars = null;

   private HolidayCalendars()
   {
      // Wrapped in a synchronized map because getCalendar reads and writes it without any other
      // locking.
      this.calendars = Collections.synchronizedMap(new TreeMap<>());
   }

   public static synchronized HolidayCalendars getInstance()
   {
      // The whole method is synchronized, so the inner repeated null check never changes the
      // outcome.
      if (HolidayCalendars.instance==null) {
         if (HolidayCalendars.instance==null)
            HolidayCalendars.instance = new HolidayCalendars();
      }
      return (HolidayCalendars.instance);
   }

   /**
    * Concurrent first loads can both fetch the same calendar and the last put wins.
    */
   public HolidayCalendar getCalendar(int calendarId) {
      HolidayCalendar calendar = this.calendars.get(calendarId);
      if (calendar==null) {
         try {
            // The load runs under a system session, not the caller's session.
            HolidayCalendarVO calendarVO = SchedulerAPI.getCalendar(new SystemSession(), calendarId);
            int weekends = calendarVO.getEncodedWeekends();
            // A TreeSet orders holidays by date, so records with equal times collapse to the first
            // one added. Its contains method is what HolidayCalendar uses to match dates.
            Set<Holiday> holidays = new TreeSet<>();
            for (HolidayVO hvo: calendarVO.getHolidays())
               holidays.add(new Holiday(hvo.getName(), hvo.getTime()));

            calendar = new HolidayCalendar(weekends, holidays);
            this.calendars.put(calendarId, calendar);
         }
         catch (Exception e) {
            // On failure nothing is cached and null is returned, so callers must handle null and
            // the next call retries the load.
            LOGGER.error("Error retrieving loading calendar", e);
         }
      }
      return (calendar);
   }

   public void refresh() {
      // Replaces the map instead of clearing it; calendars already returned to callers keep their
      // old data.
      this.calendars = Collections.synchronizedMap(new TreeMap<>());
   }
}

/*
 * Decides whether a moment is a non-working day. It first checks a weekday bitmask, then looks for
 * an exact timestamp match in a set of holidays.
 */
package com.evtenia.ga.core.holidays;

import com.evtenia.dpa.scheduler.TriggerUtilities;

import java.util.Calendar;
import java.util.Set;

public class HolidayCalendar {

   private int weekends = 0;
   private Set<Holiday> holidays = null;

   public HolidayCalendar(int weekends, Set<Holiday> holidays) {
      this.weekends = weekends;
      this.holidays = holidays;
   }

   public boolean isHoliday (long time) {
      Calendar dt = Calendar.getInstance();
      dt.setTimeInMillis(time);
      return (isHoliday(dt));
   }

   public boolean isHoliday(Calendar dt) {
      // Bit (DAY_OF_WEEK - 1) is tested, so Sunday (1) is bit value 1 and Saturday (7) is bit
      // value 64; for example weekends = 65 marks every Saturday and Sunday.
      if ((weekends & (1 << (dt.get(Calendar.DAY_OF_WEEK)-1))) > 0)
         return (true);

      // Works on a copy so the caller's Calendar keeps its original time when normalizeTime
      // adjusts it.
      Calendar calendar = (Calendar)dt.clone();
      TriggerUtilities.normalizeTime(calendar);

      // The probe has a null name; lookup matches only on the normalized timestamp.
      Holiday holiday = new Holiday(null, calendar.getTimeInMillis());
      if (holidays.contains(holiday))
         return (true);
      return (false);
   }

   public Set<Holiday> getHolidays() {
      return (this.holidays);
   }
}

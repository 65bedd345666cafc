package com.evtenia.ga.core.holidays;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.faces.model.SelectItem;

/**
 * Day values are single bits from 1 for Sunday up to 64 for Saturday, and the encoded mask ranges
 * from 0 to 127.
 */
public class HolidayWeekends {

   //One bit flag per day of the week, starting with Sunday
   public static int SUNDAY = 1;
   public static int MONDAY = 2;
   public static int TUESDAY = 4;
   public static int WEDNESDAY = 8;
   public static int THURSDAY = 16;
   public static int FRIDAY = 32;
   public static int SATURDAY = 64;
   public static final int MAX_BITS = 7;

   /**
    * Decodes the integer supplied and returns each day
    * supplied as a string.
    *
    * @param days Integer used to determine which weekdays
    *             to return
    * @return List of weekdays
    */
   public static List<String> decode(int days) {
      List<String> ds = new ArrayList<>(8);
      // Walks the bits 1, 2, 4 up to 64; a mask of 65 decodes to "1" and "64".
      for (int i=1; i<128; i *= 2) {
         if ((days & i) >= 1)
            ds.add(String.valueOf(i));
      }
      return (ds);
   }

   /**
    * Given a list of days, returns a single integer
    * using a binary encoding method.
    *
    * @param days The list of days to encode
    * @return Integer based on the selected weekdays
    */
   public static int encode(List<String> days) {
      int value = 0;
      // A null or empty list encodes to 0, meaning no weekend days.
      if ((days==null) || (days.isEmpty()))
         return (value);

      // The values are added rather than OR-ed, so a duplicated day is counted twice and the
      // result is corrupted; "1" and "64" give 65. A non-numeric entry throws
      // NumberFormatException.
      for (String day : days)
         value += Integer.parseInt(day);

      return (value);
   }


   public static List<SelectItem> getAllWeekends(Locale localeCode) {
      List<SelectItem> list = new ArrayList<>(7);
      ResourceBundle rb = getBundle(localeCode);
      // Option values use the same bit strings that decode returns, and labels come from the keys
      // "label.weekend.1" through "label.weekend.64".
      for (int i=1; i<128; i *= 2) {
         String day = String.valueOf(i);
         list.add(new SelectItem(day, rb.getString("label.weekend."+i)));
      }
      return (list);
   }

   private static ResourceBundle getBundle(Locale locale) {
      return (ResourceBundle.getBundle("com.evtenia.ga.ui.admin.calendars.ConfigureCalendar",
              locale));
   }
}

/*
 * Holds a named holiday at a millisecond timestamp. Ordering and equality both use only that
 * timestamp, so a sorted set can find a holiday from a probe that carries just a time.
 */
package com.evtenia.ga.core.holidays;

import java.util.Date;

public class Holiday implements Comparable<Holiday> {
   protected String name = null;
   protected long date = 0;

   public Holiday(String name, long date) {
      this.name = name;
      this.date = date;
   }

   public String getName() {
      return (this.name);
   }

   public long getDate() {
      return (this.date);
   }

   public String toString() {
      return (String.valueOf(new Date(this.date)));
   }

   public int compareTo(Holiday h) {
      if (this.date < h.date)
         return (-1);
      else if (this.date > h.date)
         return (1);
      return (0);
   }

   /**
    * Two holidays on the same timestamp are equal whatever their names, which keeps equals
    * consistent with compareTo returning 0.
    */
   public boolean equals(Object o)
   {
      //For compareTo == 0
      if (o instanceof Holiday) {
         Holiday h = (Holiday)o;
         if (this.date == h.date)
            return (true);
      }
      return (false);
   }
}

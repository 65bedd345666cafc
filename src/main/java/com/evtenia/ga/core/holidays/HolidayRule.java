/*
 * Lists the three ways a holiday can be handled, each with a one-letter code for storage or
 * parsing.
 */
package com.evtenia.ga.core.holidays;

public enum HolidayRule {
   SKIP("S"),
   PREVIOUS_BUSINESS_DAY("P"),
   NEXT_BUSINESS_DAY("N");

   private String code = null;

   HolidayRule(String code) {
      this.code = code;
   }

   public String getCode() {
      return (this.code);
   }

   /**
    * Matching ignores case, so "n" gives NEXT_BUSINESS_DAY; an unknown code or null gives null.
    */
   public static HolidayRule parseCode(String code) {
      for (HolidayRule rule : HolidayRule.values()) {
         if (rule.getCode().equalsIgnoreCase(code))
            return (rule);
      }
      return (null);
   }
}

/*
 * Maps each date-range filter choice to a lowercase code and a display label. parse turns a code
 * back into its constant by a case-insensitive scan of all constants, and throws
 * IllegalArgumentException when nothing matches, including for null.
 */
package com.evtenia.ga.ui.admin.auditlogs;

/**
 * <code>enum</code> representing date range filter (Last hour, today,
 * yesterday etc.).
 */
public enum DateRange {
    ALL_TIME("all_time", "All Time"),
    LAST_YEAR("last_year", "Last Year"),
    LAST_6_MONTHS("last_6_months", "Last 6 Months"),
    LAST_MONTH("last_month", "Last Month"),
    /**
     * The code here is "last_7_days" rather than one built from the constant name, so
     * parse("last_week") throws while parse("LAST_7_DAYS") returns LAST_WEEK.
     */
    LAST_WEEK("last_7_days", "Last Week"),
    YESTERDAY("yesterday", "Yesterday"),
    TODAY("today", "Today"),
    LAST_HOUR("last_hour", "Last Hour");
    
    private String code = null;
    private String label = null;
    
    private DateRange(String code, String label) {
        this.code = code;
        this.label = label;
    }
    
    public String getCode() {
        return code;
    }
    
    public static DateRange parse(String code) {
        for (DateRange range : DateRange.values()) {
            if (range.getCode().equalsIgnoreCase(code)) {
                return range;
            }
        }

        throw new IllegalArgumentException("Invalid DateRange code: " + code);
    }

    public String getLabel() {
        return label;
    }
}

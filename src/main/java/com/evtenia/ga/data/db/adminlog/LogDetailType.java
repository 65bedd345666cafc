package com.evtenia.ga.data.db.adminlog;

import com.evtenia.commons.StringUtilities;

/**
 * Log detail type enum
 *
 */
public enum LogDetailType {
    /**
     * Standard Change Entry
     */
    CHANGE("change"),

    /**
     * GACMD Detail
     */
    GACMD("gacmd");


    //Code
    private String code = null;

    /**
     * Constructor
     *
     * @param wct   Wrapper Code
     */
    private LogDetailType(String wct) {
        code = wct;
    }

    /**
     * Get the Code Information
     *
     * @return Wrapper Code
     */
    public String getCode() {
        return (code);
    }

    /**
     * Parse the Enum from the code
     *
     * @param wc Wrapper Code
     * @return Enum or Exception if not Found.  If WC is Null or empty, CHANGE is assumed.
     */
    public static LogDetailType parse(String wc) {
        //Check if Null or empty, Return Change
        if (StringUtilities.isEmpty(wc)) {
            return (CHANGE);
        }

        for (LogDetailType logDetailType : LogDetailType.values()) {
            // The match is on the code, ignoring case, so "GACMD" and "gacmd" both give GACMD.
            if (logDetailType.getCode().equalsIgnoreCase(wc)) {
                return (logDetailType);
            }
        }
        throw new IllegalArgumentException("Invalid LogDetailType: " + wc);
    }
}

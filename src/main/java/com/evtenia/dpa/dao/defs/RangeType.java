package com.evtenia.dpa.dao.defs;

import java.io.Serializable;

/**
 * <p>
 * Title: Range Type
 * </p>
 * 
 * <p>
 * Description: Supported range types
 * </p>
 */
public enum RangeType implements Serializable {
    INT_LOW, INT_HIGH, INT_LOW_HIGH, INT_LIST, STRING_LIST, NO_RANGE;

    /**
     * Case-insensitive name match, e.g. "no_range" gives NO_RANGE; unknown or null input returns
     * null instead of throwing.
     */
    public static RangeType parse(String s) {
	for (RangeType next : values()) {
	    if (next.name().equalsIgnoreCase(s))
		return next;
	}
	return null;
    }
}

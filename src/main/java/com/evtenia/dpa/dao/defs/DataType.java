package com.evtenia.dpa.dao.defs;

import java.io.Serializable;

/**
 * <p>
 * Title: Data Type
 * </p>
 * 
 * <p>
 * Description: Supported data types
 * </p>
 */
public enum DataType implements Serializable {
    STRING, INT, INTEGER, BOOLEAN, BLOB, TIMESTAMP;

    /**
     * Case-insensitive match on the constant name, e.g. "int" gives INT; an unknown or null input
     * gives null rather than throwing.
     */
    public static DataType parse(String s) {
	for (DataType next : values()) {
	    if (next.name().equalsIgnoreCase(s))
		return next;
	}
	return null;
    }
}

package com.evtenia.ga.core.inputs;

/**
 * 
 * 
 *         An enumeration of data types supported by the Input API
 * 
 */
public enum DataType
{
    /**
     * Adding or reordering constants changes ordinal values relied on by any switch or stored
     * ordinal.
     */
    TEXT,
    TEXTAREA,
    PASSWORD,
    BOOLEAN,
    DROPDOWN;
}

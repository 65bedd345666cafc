/*
 * Supplies the string that StringValueComparator sorts by.
 */
package com.evtenia.ga.ui.core.comparator;

public interface StringValueComparable {

    /**
     * May return null; the comparator sorts null values first.
     */
    public String getComparableStringValue();
}

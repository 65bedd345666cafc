/*
 * Sorts StringValueComparable objects by their string values, ignoring case.
 */
package com.evtenia.ga.ui.core.comparator;

import java.util.Comparator;

public class StringValueComparator implements Comparator<StringValueComparable> {

    @Override
    public int compare(StringValueComparable o1, StringValueComparable o2) {
        // Two null values tie, and a single null sorts before any non-null string.
        if (o1.getComparableStringValue() == null && o2.getComparableStringValue() == null) {
            return 0;
        } else if (o1.getComparableStringValue() == null) {
            return -1;
        } else if (o2.getComparableStringValue() == null) {
            return 1;
        }
        return o1.getComparableStringValue().toLowerCase().compareTo(o2.getComparableStringValue().toLowerCase());
    }

}

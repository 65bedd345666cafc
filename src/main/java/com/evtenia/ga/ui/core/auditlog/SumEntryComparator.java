/*
 * Orders map entries by their numeric values, largest first, so sorted sums come out in descending
 * order.
 */
package com.evtenia.ga.ui.core.auditlog;

import java.util.Comparator;
import java.util.Map;

public class SumEntryComparator implements Comparator<Map.Entry> {

    @Override
    public int compare(Map.Entry m1, Map.Entry m2) {
        Object o1 = m1.getValue();
        Object o2 = m2.getValue();

        // Both values must be Long, or both Integer. Mixed or other types, and equal values,
        // compare as 0 and keep their relative order in a stable sort.
        if (o1 instanceof Long && o2 instanceof Long) {
            Long l1 = (Long) o1;
            Long l2 = (Long) o2;
            // Reversed sign gives descending order: 5L against 3L returns -1, so 5 sorts first.
            if (l1 > l2) {
                return -1;
            } else if (l1 < l2) {
                return 1;
            }
        } else if (o1 instanceof Integer && o2 instanceof Integer) {
            Integer i1 = (Integer) o1;
            Integer i2 = (Integer) o2;

            if (i1.intValue() > i2.intValue()) {
                return -1;
            } else if (i1.intValue() < i2.intValue()) {
                return 1;
            }
        }
        return 0;
    }

}

/*
 * Holds text comparison modes; TextFilter emits equals for EXACT_MATCH, like otherwise.
 */
package com.evtenia.ga.core.filters;

public class ComparisonType {
    public static enum TextComparisonType {
        CONTAINS,
        EXACT_MATCH
    }
}

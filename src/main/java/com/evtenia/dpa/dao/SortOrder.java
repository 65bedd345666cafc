/*
 * Plain string constants for the two sort directions, in lowercase.
 */
package com.evtenia.dpa.dao;

public class SortOrder {
   public static final String ASCENDING = "asc";
   public static final String DESCENDING = "desc";
}

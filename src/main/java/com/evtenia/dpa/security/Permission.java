/*
 * Permission bit flags that are combined with bitwise OR.
 */
package com.evtenia.dpa.security;

public interface Permission {
	/**
	 * GoDrive permissions (bit flags)
	 * 
	 */
	public static final int READ= 1;
	public static final int WRITE= 2;
	public static final int EXECUTE= 4;
	public static final int LIST= 8;
	
	/**
	 * ALL is 1|2|4 = 7, so it excludes LIST (8).
	 */
	public static final int ALL= READ | WRITE | EXECUTE;
}

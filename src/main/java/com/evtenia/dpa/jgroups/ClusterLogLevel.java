/*
 * Three cluster log levels that can be parsed from text.
 */
package com.evtenia.dpa.jgroups;

public enum ClusterLogLevel {

	INFO,
	VERBOSE,
	DEBUG;
	
	
	/**
	 * Matches the constant name ignoring case, so "debug" yields DEBUG; null or unknown text
	 * throws IllegalArgumentException.
	 */
	public static ClusterLogLevel parse(String option) {
		for (ClusterLogLevel loc : ClusterLogLevel.values()) {
			if (loc.toString().equalsIgnoreCase(option)) {
				return loc;
			}
		}
		throw new IllegalArgumentException(
				"Invalid option for ClusterLogLevel: " + option);
	}	
}

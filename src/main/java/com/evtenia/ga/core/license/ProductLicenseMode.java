/*
 * Modes a license can be held in, with UNKNOWN when the mode is undetermined.
 */
package com.evtenia.ga.core.license;

public enum ProductLicenseMode {
	UNKNOWN,
	STANDARD,
	OFFLINE,
	ONLINE;
}

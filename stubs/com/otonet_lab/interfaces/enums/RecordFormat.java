/*
 * Stand-in for the unserved PeSIT protocol library (package com.otonet_lab): no PeSIT engine is
 * served, so this is a plain stand-in with the members this project calls, enough for the PeSIT
 * service to start and stop.
 * The record format of a file.
 */
package com.otonet_lab.interfaces.enums;

public enum RecordFormat {
	FIXED, VARIABLE;
}

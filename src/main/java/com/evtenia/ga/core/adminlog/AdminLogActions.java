/*
 * Plain set of five admin action constants without fields or behavior.
 */
package com.evtenia.ga.core.adminlog;

public enum AdminLogActions {
	APPROVE,
	DENY,
	REGENERTATE_PIN,
	REPORT_LOST_OR_STOLEN,
	DEACTIVATE;
	
}

/*
 * Checked exception thrown when a manual maintenance call finds the database lock already held.
 */
package com.evtenia.dpa.scheduler;

public class DatabaseMaintenanceException extends Exception {

	private static final long serialVersionUID = 1489977777661154127L;

	public DatabaseMaintenanceException(String msg) {
		super(msg);
	}
}

/*
 * Checked exception carrying no message or cause; only a no-argument constructor exists.
 */
package com.evtenia.ga.report.securityaudit;

public class SecurityAuditException extends Exception {
	private static final long serialVersionUID = 1714601315386270455L;

	public SecurityAuditException() {
		super();
	}	
}

/*
 * Checked exception for package mailer failures, such as submitting before the runtime has
 * started.
 */
package com.evtenia.dpa.runtime;

public class PackageMailerException extends Exception {
	
	private static final long serialVersionUID = 2861351093871665699L;

	public PackageMailerException(String msg) {
		
		super(msg);
	}
	
	public PackageMailerException(String msg, Throwable cause) {
		
		super(msg, cause);
	}

}

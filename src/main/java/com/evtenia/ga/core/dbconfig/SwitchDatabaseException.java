/*
 * Signals a failed database switch. Besides the message and cause, it carries the path of that
 * switch's log file.
 */
package com.evtenia.ga.core.dbconfig;

public class SwitchDatabaseException extends Exception {

	private static final long serialVersionUID = 8334609505917701430L;
	
	private String logFilePath = null;
	
	public SwitchDatabaseException(String message, Throwable cause, String logFilePath) {		
		super(message, cause);
		this.logFilePath = logFilePath;
	}

	public String getLogFilePath() {
		return logFilePath;
	}

}

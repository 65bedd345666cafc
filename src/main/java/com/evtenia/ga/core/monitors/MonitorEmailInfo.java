package com.evtenia.ga.core.monitors;

import com.evtenia.ga.core.monitors.runtime.MonitorException;

/**
 * Information about a monitor used when sending monitor notification emails
 */
public interface MonitorEmailInfo {
	/**
	 * @return A concat string containing the user defined email lists that will receive email if 
	 * 			this monitor fails.
	 */
	public String getOnFailureEmails();

	/**
	 * @return A concat string containing the user defined email lists that will receive email if 
	 * 			this monitor cannot find any files.
	 */
	public String getNoFilesFoundEmails();
	
	/**
	 * @return the monitor name
	 */
	public String getName();
	
	/**
	 * @return the monitor description
	 */
	public String getDescription();
	
	/**
	 * @return A string with the formatted start date/time.
	 */
	public String getFormattedStartTime();
	
	/**
	 * @return A string with the formatted end date/time.
	 */
	public String getFormattedEndTime();
	
	/**
	 * @return the monitor exception
	 */
	public MonitorException getException();
}

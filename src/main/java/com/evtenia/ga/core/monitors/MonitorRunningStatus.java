package com.evtenia.ga.core.monitors;

/**
 * The type of running status for a monitor.
 */
public enum MonitorRunningStatus
{
	/** The monitor is not running */
	NOT_RUNNING("0"),

	/** The monitor is currently running */
	RUNNING("1"),

    /** The monitor is queued to execute */
    IN_QUEUE("2");

	/**
	 * Codes are strings so they can be stored and compared as text; each must stay unique for
	 * parse to be unambiguous.
	 */
	private String code = null;
	
	MonitorRunningStatus(String code)
	{
		this.code = code;
	}
	
	/**
	 * The code used to describe a monitor running status.
	 * 
	 * @return the code for a monitor running status
	 */
	public String getCode()
	{
		return(code);
	}
	
	/**
	 * Converts a code to the enumerated type.
	 * 
	 * @param code the code for a monitor status
	 * 
	 * @return the MonitorRunningStatus 
	 * 
	 * @throws IllegalArgumentException if the code is invalid
	 */
	public static MonitorRunningStatus parse(String code)
	{
		// Linear search over three values; a null code matches nothing and ends in the exception
		// below.
		for(MonitorRunningStatus type : MonitorRunningStatus.values())
		{
			if(type.getCode().equals(code))
				return(type);
		}
		
		// Unknown codes are rejected instead of mapped to a default, so stored codes must match
		// one constant exactly.
		throw(new IllegalArgumentException("Invalid running status code: " + code));
	}
}

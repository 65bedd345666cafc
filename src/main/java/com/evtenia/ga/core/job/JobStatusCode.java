package com.evtenia.ga.core.job;

/**
 * A set of values corresponding to the job status codes.
 * 
 */
public enum JobStatusCode {
	
	/**
	 * Each code is a single letter stored in the database; parse relies on these letters being
	 * distinct.
	 */
	QUEUED("Q", "Queued"),
	ACTIVE("A", "Active"),
	PAUSED("P", "Paused"),
	SUCCESSFUL("S", "Successful"),
	FAILED("F", "Failed"),
	CANCELED("C", "Canceled");
	
	private String code = null;
	private String description = null;
	
	
	private JobStatusCode(String code, String desc)	{
		this.code = code;
		this.description = desc;
	}
	
	
	/**
	 * Return the raw code stored for the job status
	 * 
	 * @return
	 */
	public String getCode()	{
		return code;
	}
	
	
	/**
	 * Return the human-readable description of what the job
	 *  status code represents.
	 *  
	 * @return
	 */
	public String getDescription()	{
		return description;
	}
	
	
	public boolean isCompleted()	{
		// Queued, active and paused are the states that still count as not completed.
		return (SUCCESSFUL.equals(this) || FAILED.equals(this) || CANCELED.equals(this));
	}
	
	
	/**
	 * Convert the raw code from the database to the JobStatusCode 
	 * instance for comparison purposes.
	 * 
	 * @param codeValue
	 * @return
	 */
	public static JobStatusCode parse(String codeValue)	{
		for (JobStatusCode jsc: JobStatusCode.values())	{
			// The match is case sensitive, so a lowercase letter from the database does not match
			// any constant.
			if (jsc.getCode().equals(codeValue))
				return jsc;
		}
		
		// Null, empty or unknown codes fail loudly rather than mapping to a default status.
		throw new IllegalArgumentException("Invalid job status: " + codeValue);
	}
}

package com.evtenia.dpa.commandcenter.action.job.status;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class represents a job status message 
 * that can be rendered as JSON or XML.
 */
@XmlRootElement(name = "jobStatus")
@XmlAccessorType(XmlAccessType.FIELD)
public class JobStatus
{
	/**
	 * The status of the job
	 */
	@XmlElement
	private String jobStatusCode = null;
	
	/**
	 * The message describing the job status
	 */
	@XmlElement
	private String jobStatusMessage = null;
	
	/**
	 * <p>Creates a new instance of <code>JobStatus</code>
	 */
	public JobStatus()
	{}
	
	/**
	 * <p>Creates a new instance of <code>JobStatus</code>
	 * 
	 * @param jobStatusCode the job status to be returned
	 * @param jobStatusMessage the message describing the status
	 */
	public JobStatus(String jobStatusCode, String jobStatusMessage)
	{
		// Both values are kept exactly as given; a null code or message is stored unchanged.
		this.jobStatusCode = jobStatusCode;
		this.jobStatusMessage = jobStatusMessage;
	}
	
	/**
	 * <p>Returns the status of the job.</p>
	 * 
	 * @return the job status
	 */
	public String getJobStatusCode()
	{
		// FIELD access means JAXB reads the fields themselves; the getters do not shape the XML.
		return jobStatusCode;
	}
	
	/**
	 * <p>Returns a string message representing the status of the job.</p>	
	 * 
	 * @return a status message
	 */
	public String getJobStatusMessage()
	{
		return jobStatusMessage;
	}
}

package com.evtenia.dpa.commandcenter.action.job;

import com.google.gson.Gson;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.action.job.status.JobStatus;
import com.evtenia.dpa.commandcenter.action.job.status.JobStatusFormat;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.core.job.JobStatusCode;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.job.JobVO;
import com.evtenia.ga.ws.JAXBContextHolder;

import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command description and syntax:<br>
 * <br>
 * <u>Command</u>: getJobStatus<br>
 * <u>jobId</u> = The ID of the job to check.
 * <u>jobStatusFormat</u> = the format of the job status response, it
 * is an optional parameter, by default the status is returned in plain text.
 * <br><br>
 * The command returns the status of the specified job.
 */
public class GetJobStatusAction extends BaseJobAction
{
	/**
	 * Application logger
	 */
	private static Logger LOGGER = LoggerFactory.getLogger(GetJobStatusAction.class);
	
	/**
	 * The status of the job
	 */
	private String jobStatus = null;

	/**
	 * The remarks about the final status of the job
	 */
	private String remarks = null;
	
	/**
	 * The plain text format of the job status
	 */
	private String format = null;
	
	/**
	 * The format of the response to return to the client
	 */
	private JobStatusFormat jobStatusFormat = null;

	/**
	 * <p>Creates a new instance of <code>GetJobStatusAction</code>
	 * and initializes this instance with default values.</p>
	 */
	public GetJobStatusAction()
	{
		// The optional jobStatusFormat parameter is registered here; jobId and its checks come
		// from the base job action.
		CommandParameter temp = new CommandParameter("jobStatusFormat",
									false,
									CommandParameterType.STRING,
									getBundleString("description." + 
											getCommandName().toLowerCase() + ".format"));
		this.commandDefinition.addParameter(temp);
		// Default when the client sends no format, so the response carries only the plain text
		// status.
		this.jobStatusFormat = JobStatusFormat.TEXT;
	}
	
	/**
	 * <p>Validates the command.</p>	  
	 * 		 
	 * @param principal the authenticated user
	 * @param session the current server session
	 * @throws CommandValidationException if a validation error occurs
	 * @throws CommandAuthorizationException if the user doesn't have 
	 * 										 the rights to execute the command
	*/
	@Override
	public void validate(DefaultPrincipal principal, UserSession session)
	throws CommandValidationException, 
			 CommandAuthorizationException
	{
		// Base validation runs first so this.jobId is set before the lookup below uses it.
		super.validate(principal, session);
		
		//process the job status response format
		if (StringUtilities.isNotEmpty(this.format))
		{			
			// The format is parsed here rather than in the setter so a bad value is reported as a
			// validation error, not a raw IllegalArgumentException.
			try 
			{				
				// Matching is case-insensitive on the enum name, so "json", "Json" and "JSON" all
				// select JSON.
				this.jobStatusFormat = JobStatusFormat.parse(this.format);
			} 
			catch (IllegalArgumentException e) 
			{	
				String errorMessage = getBundleString("error.invalidResponseFormat");
				throw new CommandValidationException(errorMessage);
			}
		}//if (StringUtilities.isNotEmpty(this.format))
		
		//user must be authorized to view jobs
		if (!AuthorizationAPI.isActionAllowed(IAMAction.JOBS_VIEW, 
										new AuthorizationContext(principal.getId())))
		{
			// The view permission is checked before the job is looked up, so an unauthorized user
			// cannot learn whether a job ID exists.
			throw new CommandAuthorizationException();
		}
		
		JobVO jobVO = null;
		
		//check if jobId element is valid
		try 
		{
			// Status and remarks are captured during validation; execute and getResponseProperties
			// only read these fields and never query the job again.
			jobVO = JobAPI.getJobStatus(this.jobId);
			
			//user is authorized to watch the job status ??
			checkJobAccess(principal, jobVO.getDomain(), jobVO.getRunUser());
			
			// Stored as the raw code string; getJobStatus turns it into a description later.
			this.jobStatus = jobVO.getStatus();
			
			this.remarks = jobVO.getRemarks();
		} 
		catch (NoDataFoundException e) 
		{
			// An unknown job ID is reported with the same message that checkJobAccess uses for a
			// restricted user viewing another user's job.
			String errorMessage = MessageFormat.format(
								getBundleString("error.noJobFound"),
								String.valueOf(this.jobId));
			throw new CommandValidationException(errorMessage);
		}
		catch (CommandValidationException e)
		{
			// Rethrown as is so access errors from checkJobAccess keep their own message instead
			// of being wrapped by the generic handler below.
			throw e;
		}
		catch (Exception e)
		{
			String errorMessage = MessageFormat.format(
									getBundleString("error.unexpectedError"),
									String.valueOf(this.jobId),
									e.getMessage());
			// Any other failure, including DAO errors, becomes a validation error that names the
			// job ID and carries the cause.
			throw new CommandValidationException(errorMessage, e);
		}
	}
	
	/**
	  * <p>Returns the format of the job status.</p>
	  * 
	  * @return String jobStatusFormatElement
	 */
	public String getJobStatusFormatElement() 
	{
	    return this.format;
	}
	
	/**
	  * <p>Sets the format of the job status.</p>
	  * 
	  * @param jobStatusFormatElement jobStatusFormatElement to set
	 */
	public void setJobStatusFormatElement(String jobStatusFormatElement) 
	{
	    this.format = jobStatusFormatElement;
	}
	
	/**
	  * <p>Returns the format of the job status.</p>
	  * 
	  * @return JobStatusFormat jobStatusFormat
	 */
	public JobStatusFormat getJobStatusFormat() 
	{
	    return this.jobStatusFormat;
	}

	/**
	  * <p>Sets the format of the job status.</p>
	  * 
	  * @param jobStatusFormat jobStatusFormat to set
	 */
	public void setJobStatusFormat(JobStatusFormat jobStatusFormat) 
	{
	    this.jobStatusFormat = jobStatusFormat;
	}
	
	/**
	 * <p>Executes the command.</p>	 
	 * 		 
	 * @param principal the authenticated user
	 * @param session the current server session
	 * @throws Throwable if an unexpected error occurs during command
	 *                   execution
	 *                   
	 * @return the output message for the user
	 */
	@Override
	public String execute(DefaultPrincipal principal, UserSession session)
	throws Throwable
	{		
		// Uses the same message that is placed in the jobStatusMessage response property.
		return MessageFormat.format(getBundleString("info.getJobStatusSuccess"),
									  String.valueOf(this.jobId),
									  getJobStatus().getJobStatusMessage());
	}
	
	/**
	  * <p>Returns response properties to send back to the client, 
	  * i.e., the job status code, status message, JSON / XML messages
	  * based on the status response format</p>
	  * 
	  * @return Map
	 */
	@Override
	public Map<String, String> getResponseProperties() 
	{
	    Map<String, String> responseProperties = super.getResponseProperties();
	    // The raw code is stored alongside the message so clients can branch on the code without
	    // parsing text.
	    responseProperties.put("jobStatusCode", this.jobStatus);
	    JobStatus jobStatus = getJobStatus();
	    responseProperties.put("jobStatusMessage", jobStatus.getJobStatusMessage());	    
	    
	    // TEXT adds no extra property; JSON and XML each add one rendered copy of the same
	    // JobStatus.
	    if (JobStatusFormat.JSON.equals(this.jobStatusFormat))
	    {	    	
	    	
	    	responseProperties.put("jobStatusJSON", toJSON(jobStatus));
	    }
	    else if (JobStatusFormat.XML.equals(this.jobStatusFormat))
	    {	    	
	    	responseProperties.put("jobStatusXML", toXML(jobStatus));	    	
	    }
	    
	    return responseProperties;
	}
	
	/**
	 * <p>Returns the command name specified.</p>	  
	 * 
	 * @return the command name - DO NOT modify/localize it
	*/
	@Override
	protected String getCommandName()
	{
		return "getJobStatus";	
	}
	
	/**
	  * <p>User which is executing the command must have access
	  * to the domain on which the job belongs. A restricted user who
	  * didn't run the job is simply notified that there's no job with
	  * the specified job id.</p>
	 */
	private void checkJobAccess(DefaultPrincipal principal, 
								DomainVO domain,
								String runUser)
	throws DAOException, 
			 CommandValidationException
	{
		// The domain check comes first, so a user with no domain access gets an explicit
		// unauthorized-domain error rather than "no job found".
		if (!DomainAPI.isAccessToDomainAllowed(principal.getId(), 
											     domain.getId()))
		{
			String errorMessage = MessageFormat.format(
									getBundleString("error.unauthorizedDomain"),
									principal.getName(),
									domain.getName());
			throw new CommandValidationException(errorMessage);
		}
		
		//Restricted user can look at his own jobs
		if (isRestrictedUser(principal.getId()) 
			  &&
			  !principal.getName().equalsIgnoreCase(runUser))
		{
			// Reuses the "no job found" wording so a restricted user cannot tell another user's
			// job from a missing one.
			String errorMessage = MessageFormat.format(
					getBundleString("error.noJobFound"),
					String.valueOf(this.jobId));
			throw new CommandValidationException(errorMessage);
		}
	}

	/**
	  * <p>Returns the status of the job.</p>
	  * 
	  * @return JobStatus
	 */
	private JobStatus getJobStatus() 
	{
		// Never returns a blank message: either the code's description or an "Unknown status" text
		// is always set.
		String jobStatusMessage = "";
		try
		{
			JobStatusCode statusCode = JobStatusCode.parse(this.jobStatus);
			jobStatusMessage = statusCode.getDescription();
			
			// Remarks are appended only for failed or canceled jobs, e.g. "Failed. Connection
			// refused"; for other statuses they are dropped.
			if ((JobStatusCode.FAILED.equals(statusCode) 
				    || JobStatusCode.CANCELED.equals(statusCode)) 
				  && 
				  StringUtilities.isNotEmpty(this.remarks))
			{				
				jobStatusMessage = jobStatusMessage + ". " + this.remarks;
			}
		}
		catch(Exception ex)
		{
			// Parse failure yields "Unknown status - <code>" and, unlike known codes, appends any
			// remarks whatever the status.
			jobStatusMessage = "Unknown status - " + this.jobStatus;			
			if (StringUtilities.isNotEmpty(this.remarks))
			{
				jobStatusMessage = jobStatusMessage + ". " + this.remarks;
			}
		}
	    return new JobStatus(this.jobStatus, jobStatusMessage);
	}
	
	/**
	  * <p>Returns a string representation of the job status in JSON format.</p>
	  * 
	  * @return String
	 */
	private String toJSON(JobStatus jobStatus) 
    {
		// Gson serializes the two private fields directly, so the JSON keys are jobStatusCode and
		// jobStatusMessage.
		return new Gson().toJson(jobStatus);	        
    }
	
	/**
	  * <p>Returns a string representation of the job status in XML format.</p>
	  * 
	  * @return String
	 */
	private String toXML(Object jobStatus) 
    {
        String xmlOutput = "";
        try 
        {     
            // The shared context must know JobStatus, or marshal fails and the fallback text below
            // is returned.
            Marshaller marshaller = JAXBContextHolder.getContext().createMarshaller();
	        marshaller.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, true );
	        StringWriter sw = new StringWriter();
	        marshaller.marshal( jobStatus, sw );
	        xmlOutput = sw.toString();
        } 
        catch (JAXBException e) 
        {
            LOGGER.error(e.getMessage(), e);
            // On failure the property holds a localized error text instead of XML, so the response
            // is still built.
            xmlOutput = getBundleString("error.getJobStatusToXml");
        }
        
        return xmlOutput;
    }
}

package com.evtenia.dpa.commandcenter.action.job.status;

/**
 * <p>This class represents the available formats in which 
 * the job status is rendered and returned to the client.<br>
 * A content type and an accept header are also specified together
 * with each format.
 * A content-type describes the data sent in the response.
 * An accept header specifies the type of response the client is 
 * able to handle.</p>
 */
public enum JobStatusFormat 
{
	/**
	 * Each constant's name is what parse matches, so renaming one changes the accepted
	 * jobStatusFormat values.
	 */
	JSON("application/json", "application/json, text/json"),
	XML("application/xml", "application/xml, text/xml"),
	TEXT("text/plain", "text/plain");
	
	// the content type for the format
	private String contentType = null;
	
	// the accept header for the format
	private String acceptHeader = null;

	/**
	 * Constructor
	 * 
	 * @param contentType the content type for the format
	 * @param acceptHeader the accept header for the format
	 */
	JobStatusFormat(String contentType, String acceptHeader) 
	{	
		this.contentType = contentType;
		this.acceptHeader = acceptHeader;
	}
	
	/**
	 * <p>Returns the content type associated with this format.</p>
	 * 
	 * @return String
	 */
	public String getContentType() 
	{
		return contentType;
	}
	
	/**
	 * <p>Returns the accept header associated with this format.</p>
	 * 
	 * @return String
	 */
	public String getAcceptHeader() 
	{
		return acceptHeader;
	}
	
	/**
	 * <p>Converts a string to an object</p>
	 * 
	 * @param value the string representation
	 * 
	 * @return the object
	 * @throws IllegalArgumentException if the string representation is not found
	 */
	public static JobStatusFormat parse(String value)
	{
		for(JobStatusFormat format : JobStatusFormat.values())
		{
			// Compares against the constant name, not the content type, e.g. "xml" gives XML but
			// "application/xml" throws.
			if (format.toString().equalsIgnoreCase(value))
			{
				return format;
			}
		}
		
		// Null or unmatched input ends here, since equalsIgnoreCase(null) is false.
		throw new IllegalArgumentException("Invalid format: " + value);
	}
	
	/**
	 * <p>Returns the job status format associated with a content type.</p>
	 * 
	 * @param contentType the content type
	 * @return the job status format
	 * 
	 * @throws IllegalArgumentException if no job status format is found
	 * associated with the content type
	 */
	public static JobStatusFormat parseByContentType(String contentType)
	{
		for(JobStatusFormat format : JobStatusFormat.values())
		{
			// An exact, whole-string match; a value with parameters such as "application/json;
			// charset=UTF-8" does not match.
			if (format.getContentType().equalsIgnoreCase(contentType))
			{
				return format;
			}
		}
		
		throw new IllegalArgumentException("Invalid content type: " + contentType);
	}
	
	/**
	 * <p>Returns the job status format associated with an accept header.</p>
	 * 
	 * @param acceptHeader the accept header
	 * @return the job status format
	 * 
	 * @throws IllegalArgumentException if no job status format is found
	 * associated with the accept header
	 */
	public static JobStatusFormat parseByAcceptHeader(String acceptHeader)
	{
		for(JobStatusFormat format : JobStatusFormat.values())
		{
			// The whole header must equal the stored list, e.g. "application/json, text/json"; a
			// single "text/json" or a reordered list throws.
			if (format.getAcceptHeader().equalsIgnoreCase(acceptHeader))
			{
				return format;
			}
		}
		
		throw new IllegalArgumentException("Invalid accept header: " + acceptHeader);
	}
}

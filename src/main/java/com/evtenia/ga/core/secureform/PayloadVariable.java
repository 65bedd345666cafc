/*
 * Exposes one payload, its directory and the requesting session through getters, turning a null
 * submit time or creator into an empty string. The output directory is made lazily on first
 * request and then reused, and a flag records that this happened.
 */
package com.evtenia.ga.core.secureform;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.DPAConstants;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.ga.core.filesystem.SecureFormProjectFile;
import com.evtenia.ga.data.db.secureform.PayloadVO;

import java.text.SimpleDateFormat;

public class PayloadVariable
{
	/**
	 * Shared by every instance; the pattern gives 24-hour time with millisecond precision in the
	 * default locale.
	 */
	private static final SimpleDateFormat	timestampFormatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss.SSS", DPAConstants.DEFAULT_LOCALE);
	
	private PayloadVO 		payload = null;
	private ServiceFile 	payloadDirectory = null;
	private BaseFile 		outputDirectory = null;
	private boolean			outputDirectoryCreated = false;
	private UserSession		session = null;
	private boolean			publicAccess = false;
	
	public PayloadVariable (PayloadVO payload, ServiceFile payloadDirectory, UserSession session,  boolean publicAccess)
	{
		this.payload = payload;
		this.payloadDirectory = payloadDirectory;
		this.session = session;
		this.publicAccess = publicAccess;
	}
	
	public BaseFile getOutputDirectory () throws FileSystemException
	{
		if (outputDirectory == null)
		{
			// Resolves a directory named output under the payload directory; mkdirs runs only when
			// it does not exist yet.
			outputDirectory = new SecureFormProjectFile (payloadDirectory, "output", payload);
			
			if (!outputDirectory.exists ())
				outputDirectory.mkdirs ();
			
			// Set on first resolution whether or not a directory had to be made, and never reset.
			outputDirectoryCreated = true;
		}
		
		return (outputDirectory);
	}
	
	public String getSubmittedOn ()
	{
		// A missing timestamp yields an empty string rather than reaching the formatter.
		if (payload.getSubmittedOn () == null)
			return ("");
		
		// SimpleDateFormat is not thread-safe, so each use of this static instance takes its lock.
		synchronized (timestampFormatter)
		{
			return (timestampFormatter.format (payload.getSubmittedOn ()));
		}
	}
	
	public String getUser ()
	{
		if (payload.getCreatedBy () == null)
			return ("");
		
		return (payload.getCreatedBy ());
	}
	
	public String getTitle ()
	{
		return (payload.getSfTitle ());
	}
	
	public String getInstructions ()
	{
		return (payload.getSfInstructions ());
	}
	
	protected boolean isOutputDirectoryCreated ()
	{
		return (outputDirectoryCreated);
	}
	
	public String getLocalAddress ()
	{
		return (session.getLocalAddress ());
	}
	
	public String getLocalPort ()
	{
		return (String.valueOf (session.getLocalPort ()));
	}
	
	public String getRemoteAddress ()
	{
		return (session.getRemoteAddress ());
	}
	
	public String getRemotePort ()
	{
		return (String.valueOf (session.getRemotePort ()));
	}
	
	public String getId ()
	{
		return (payload.getPayloadId ());
	}
	
	public PayloadVO getPayload ()
	{
		return (payload);
	}
	
	public boolean isPublicAccess ()
	{
		return (publicAccess);
	}
	
	public ServiceFile getPayloadDirectory ()
	{
		return (payloadDirectory);
	}
}

/*
 * Carries the outcome of a file stub: item and folder ids, name, volume and relative path, size,
 * revision id and number, domain, an optional link and an optional exception. Four constructors
 * all chain into the fourteen-argument one, which is the only place fields are assigned. So any
 * new field needs adding there and threading through the shorter overloads. No setters exist, so
 * each value is fixed once the request is built.
 */
package com.evtenia.ga.core.godrive.comm.request;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.godrive.comm.GoDriveAPIRequest;

public class FinalizeFileStubRequest extends GoDriveAPIRequest
{
	private long startTime = 0;
	/**
	 * The -1 and 0 initializers on these fields never survive, because the full constructor
	 * assigns every one of them.
	 */
	private int itemId = -1;
	private int folderId = -1;

	private String fileName = null;
	private int volumeId = 0;
	private String relativePath = null;
	private long fileSize = 0;
	private int revisionId = -1;
	private int revisionNumber = -1;
	
	/**
	 * Stays null unless built through one of the two constructors that take an Exception, so
	 * readers can test it for null.
	 */
	private Exception exception = null;
	private int domainId = 0;
	
	private String linkURL = null;

	/**
	 * Builds a request with neither link nor exception by passing null for both to the full
	 * constructor.
	 */
	public FinalizeFileStubRequest(UserSession userSession, int userId, long startTime, int itemId, int folderId, String fileName, int volumeId, String relativePath, long fileSize, int revisionId, int revisionNumber, int domainId)
	{
		this(userSession, userId, startTime, itemId, folderId, fileName, volumeId, relativePath, fileSize, revisionId, revisionNumber, domainId, null, null);
	}
	
	/**
	 * The link variant. Calling it and the Exception variant with a bare null as the last argument
	 * is ambiguous and fails to compile, so such a null needs a cast.
	 */
	public FinalizeFileStubRequest(UserSession userSession, int userId, long startTime, int itemId, int folderId, String fileName, int volumeId, String relativePath, long fileSize, int revisionId, int revisionNumber, int domainId, String linkURL)
	{
		this(userSession, userId, startTime, itemId, folderId, fileName, volumeId, relativePath, fileSize, revisionId, revisionNumber, domainId, linkURL, null);
	}
	
	/**
	 * The single constructor that assigns fields; the other three supply null for the link, the
	 * exception, or both.
	 */
	public FinalizeFileStubRequest(UserSession userSession, int userId, long startTime, int itemId, int folderId, String fileName, int volumeId, String relativePath, long fileSize, int revisionId, int revisionNumber, int domainId, String linkURL, Exception exception)
	{
		super(userSession, userId);
		
		this.startTime = startTime;
		this.itemId = itemId;
		this.folderId = folderId;

		this.fileName = fileName;
		this.volumeId = volumeId;
		this.relativePath = relativePath;
		this.fileSize = fileSize;
		this.revisionId = revisionId;
		this.revisionNumber = revisionNumber;
		
		this.domainId = domainId;
		
		this.linkURL = linkURL;
		
		this.exception = exception;
	}

	/**
	 * The failure variant: passes a null link and keeps the given exception for the reader to
	 * inspect.
	 */
	public FinalizeFileStubRequest(UserSession userSession, int userId, long startTime, int itemId, int folderId, String fileName, int volumeId, String relativePath, long fileSize, int revisionId, int revisionNumber, int domainId, Exception exception)
	{
		this(userSession, userId, startTime, itemId, folderId, fileName, volumeId, relativePath, fileSize, revisionId, revisionNumber, domainId, null, exception);
	}
	
	public Exception getException()
	{
		return exception;
	}
	
	public long getStartTime()
	{
		return startTime;
	}
	
	public int getItemId()
	{
		return itemId;
	}

	public int getFolderId()
	{
		return folderId;
	}

	public String getFileName()
	{
		return fileName;
	}

	public String getRelativePath()
	{
		return relativePath;
	}

	public long getFileSize()
	{
		return fileSize;
	}

	public int getRevisionId()
	{
		return revisionId;
	}

	public int getRevisionNumber()
	{
		return revisionNumber;
	}

	public int getVolumeId()
	{
		return volumeId;
	}

	public int getDomainId()
	{
		return domainId;
	}

	public String getLinkURL()
	{
		return linkURL;
	}
}

/*
 * Carries the folder id, file name and base revision id for creating a file stub, with the session
 * and user id in the base request. The file size is the one optional value, set separately after
 * construction.
 */
package com.evtenia.ga.core.godrive.comm.request;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.godrive.comm.GoDriveAPIRequest;

public class CreateFileStubRequest extends GoDriveAPIRequest
{
	private int folderId = 0;
	private String fileName = null;
	private int baseRevisionId = 0;
	/**
	 * A boxed Long, so it stays null until setFileSize is called.
	 */
	private Long fileSize = null;

	/**
	 * The folderId comes before userId here, unlike the (session, userId, ...) order of the other
	 * requests; both are ints, so swapping them still compiles.
	 */
	public CreateFileStubRequest(UserSession userSession, int folderId, int userId, String fileName, int baseRevisionId)
	{
		super(userSession, userId);
		this.folderId = folderId;
		this.fileName = fileName;
		this.baseRevisionId = baseRevisionId;
	}
	
	public String getFileName()
	{
		return fileName;
	}

	public int getFolderId()
	{
		return folderId;
	}

	public int getBaseRevisionId()
	{
		return baseRevisionId;
	}

	public Long getFileSize()
	{
		return fileSize;
	}

	public void setFileSize(Long fileSize)
	{
		this.fileSize = fileSize;
	}

}

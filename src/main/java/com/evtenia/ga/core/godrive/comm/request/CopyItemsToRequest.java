/*
 * Carries a batch copy of web client files into a drive folder, identified by its numeric id,
 * within a file system and a domain. Every value comes through the constructor and is read back
 * unchanged.
 */
package com.evtenia.ga.core.godrive.comm.request;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.ga.core.godrive.comm.GoDriveAPIRequest;
import com.evtenia.ga.ui.wc.basicinterface.WebClientFile;

import java.util.List;

public class CopyItemsToRequest extends GoDriveAPIRequest
{
	/**
	 * The caller's list reference is kept as is, so later changes to that list show through
	 * getItems.
	 */
	private List<WebClientFile> items = null;
	private int parentFolderId = 0;
	private ServiceFileSystem fileSystem = null;
	/**
	 * The -1 initializer is always overwritten by the constructor argument.
	 */
	private int domainId = -1;
	
	public CopyItemsToRequest(UserSession userSession, int userId, List<WebClientFile> items, int parentFolderId, ServiceFileSystem fileSystem, int domainId)
	{
		super(userSession, userId);
		this.items = items;
		this.parentFolderId = parentFolderId;
		this.fileSystem = fileSystem;
		this.domainId = domainId;
	}
	
	public List<WebClientFile> getItems()
	{
		return items;
	}
	
	public int getParentFolderId()
	{
		return parentFolderId;
	}
	
	public ServiceFileSystem getFileSystem()
	{
		return fileSystem;
	}
	
	public int getDomainId()
	{
		return domainId;
	}
	
}

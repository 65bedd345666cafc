/*
 * Carries a folder copy: the drive item, a target directory and the file system to work in, plus
 * the session and user id held by the base request. The target directory is the one field that can
 * be replaced after construction.
 */
package com.evtenia.ga.core.godrive.comm.request;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.ga.core.godrive.comm.GoDriveAPIRequest;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;

public class CopyFolderFromRequest extends GoDriveAPIRequest
{
	private ServiceFile targetDirectory = null;
	private GoDriveItemVO goDriveItem = null;
	private ServiceFileSystem fileSystem = null;
		
	public CopyFolderFromRequest(UserSession userSession, int userId, ServiceFile targetDirectory, GoDriveItemVO goDriveItem, ServiceFileSystem fileSystem)
	{
		super(userSession, userId);
		this.targetDirectory = targetDirectory;
		this.goDriveItem = goDriveItem;
		this.fileSystem = fileSystem;
	}

	public ServiceFile getTargetDirectory()
	{
		return targetDirectory;
	}
	
	/**
	 * Replacing the target here changes what every later getTargetDirectory call returns on this
	 * same request object.
	 */
	public void setTargetDirectory(ServiceFile targetDirectory)
	{
		this.targetDirectory = targetDirectory;
	}
	
	public GoDriveItemVO getGoDriveItem()
	{
		return goDriveItem;
	}
	
	public ServiceFileSystem getFileSystem()
	{
		return fileSystem;
	}
	
}

/*
 * Carries what a single-file copy needs: the drive item to copy, the directory to place it in, and
 * a string choosing what happens on a name clash. The session and user id sit in the base request,
 * and the constructor fixes every field.
 */
package com.evtenia.ga.core.godrive.comm.request;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.ga.core.godrive.comm.GoDriveAPIRequest;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;

public class CopyFileFromRequest extends GoDriveAPIRequest
{															
	private ServiceFile targetDirectory = null;
	private GoDriveItemVO goDriveItem = null;
	/**
	 * Stored exactly as given, with no check against a fixed set of values, so an unknown or null
	 * string reaches the reader unchanged.
	 */
	private String whenFileExists = null;

	public CopyFileFromRequest(UserSession userSession, int userId, ServiceFile targetDirectory, GoDriveItemVO goDriveItem, String whenFileExists)
	{
		super(userSession, userId);
		this.targetDirectory = targetDirectory;
		this.goDriveItem = goDriveItem;
		this.whenFileExists = whenFileExists;
	}
	
	public ServiceFile getTargetDirectory()
	{
		return targetDirectory;
	}
	
	public GoDriveItemVO getGoDriveItem()
	{
		return goDriveItem;
	}
	
	public String getWhenFileExists()
	{
		return whenFileExists;
	}

}

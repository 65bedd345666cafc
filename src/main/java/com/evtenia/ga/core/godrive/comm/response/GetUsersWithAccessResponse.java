/*
 * Lists the users who have access to a file, each held as a GoDriveItemVO rather than as a user
 * type.
 */
package com.evtenia.ga.core.godrive.comm.response;

import com.evtenia.ga.core.godrive.comm.GoDriveAPIResponse;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;

import java.util.List;

public class GetUsersWithAccessResponse extends GoDriveAPIResponse {
	
	/**
	 * Null until setFileUsers is called.
	 */
	private List<GoDriveItemVO> fileUsers = null;

	public List<GoDriveItemVO> getFileUsers() { return fileUsers; }
	public void setFileUsers(List<GoDriveItemVO> fileUsers) { this.fileUsers = fileUsers; }
	
}

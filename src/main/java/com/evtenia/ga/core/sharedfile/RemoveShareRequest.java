/*
 * Serializable request naming one share to drop, by share id and user id, with a virtual folder id
 * and a reset-cleanup flag that default to 0 and false. SharedFileAPI.removeShare builds these,
 * and SharedFileCache.removeShares reads only the user and share ids from them.
 */
package com.evtenia.ga.core.sharedfile;

import java.io.Serializable;

public class RemoveShareRequest implements Serializable{
	private static final long serialVersionUID = 8781292844759817279L;

	private int shareId = 0;
	
	private int userId = 0;
	
	private int virtualFolderId = 0;
	
	private boolean cleanedUpOnReset = false;
	
	/**
	 * Leaves virtualFolderId at 0 and cleanedUpOnReset false.
	 */
	public RemoveShareRequest(int shareId,int userId) {
		this.shareId = shareId;
		this.userId = userId;
	}
	
	public RemoveShareRequest(int shareId,int userId,int virtualFolderId) {
		this.shareId = shareId;
		this.userId = userId;
		this.virtualFolderId = virtualFolderId;
	}

	public int getShareId() {
		return shareId;
	}

	public void setShareId(int shareId) {
		this.shareId = shareId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getVirtualFolderId() {
		return virtualFolderId;
	}

	public void setVirtualFolderId(int virtualFolderId) {
		this.virtualFolderId = virtualFolderId;
	}

	public boolean isCleanedUpOnReset() {
		return cleanedUpOnReset;
	}

	public void setCleanedUpOnReset(boolean cleanedUpOnReset) {
		this.cleanedUpOnReset = cleanedUpOnReset;
	}
}

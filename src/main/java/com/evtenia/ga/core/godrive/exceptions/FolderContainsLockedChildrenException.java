/*
 * Subclass of GoDriveLockException adding no fields; it is built either from a GoDriveItemVO or
 * from an explicit lock date, holder, number and unlock flag, each passed to the superclass
 * unchanged.
 */
package com.evtenia.ga.core.godrive.exceptions;

import com.evtenia.ga.core.godrive.GoDriveLockException;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;

import java.sql.Timestamp;

public class FolderContainsLockedChildrenException extends GoDriveLockException {

	private static final long serialVersionUID = 7308217355413649696L;

	public FolderContainsLockedChildrenException(GoDriveItemVO item) {
		super(item);
	}
	
	public FolderContainsLockedChildrenException(Timestamp lockDate, String lockedBy,int lockNumber,boolean canUnlock) {
		super(lockDate,lockedBy,lockNumber,canUnlock);
	}
}

package com.evtenia.ga.core.godrive;

import com.evtenia.ga.data.db.godrive.GoDriveItemVO;

import java.sql.Timestamp;
import java.text.MessageFormat;

/**
 * Thrown when a GoDrive item is locked by a user and the action would need it unlocked; carries
 * the item's name, the id of the user holding the lock and when it was taken.
 */
public class GoDriveLockException extends Exception {

	private static final long serialVersionUID = -2719473083216648802L;

	private Timestamp lockedOn = null;
	private String fileName = null;
	private int lockedBy = 0;
	private boolean lockRead = false;

	public GoDriveLockException(GoDriveItemVO item) {
		// The lock details are read from the item, so the item must not be null.
		this(item.getLockedOn(), item.getName(), item.getLockedBy(), item.isLockRead());
	}

	/**
	 * @param lockRead whether the lock also stops the item from being read
	 */
	public GoDriveLockException(Timestamp lockedOn, String fileName, int lockedBy, boolean lockRead) {
		// The message names only the file. The holder and the time are available only through the
		// getters.
		super(MessageFormat.format(GoDriveSystemMessages.getBundleString("error.item.locked"), fileName));
		this.lockedOn = lockedOn;
		this.fileName = fileName;
		this.lockedBy = lockedBy;
		this.lockRead = lockRead;
	}

	public Timestamp getLockedOn() {
		return lockedOn;
	}

	public String getFileName() {
		return fileName;
	}

	public int getLockedBy() {
		return lockedBy;
	}

	public boolean isLockRead() {
		return lockRead;
	}
}

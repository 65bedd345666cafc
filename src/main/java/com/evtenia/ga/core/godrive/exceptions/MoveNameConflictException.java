/*
 * Checked exception that can carry the GoDriveItemVO involved in the conflict, exposed through
 * getItemInConflict.
 */
package com.evtenia.ga.core.godrive.exceptions;

import com.evtenia.ga.data.db.godrive.GoDriveItemVO;

public class MoveNameConflictException extends Exception {

	private static final long serialVersionUID = 1971034106973843254L;
	
	/**
	 * Set only by the item-taking constructor; with any of the other three constructors
	 * getItemInConflict returns null.
	 */
	private GoDriveItemVO itemInConflict = null;

	public MoveNameConflictException(String message) {
		super(message);
	}
	
	public MoveNameConflictException(GoDriveItemVO itemInConflict,String message) {
		super(message);
		this.itemInConflict = itemInConflict;
	}

	public MoveNameConflictException(String message, Throwable cause) {
		super(message, cause);
	}

	public MoveNameConflictException(Throwable cause) {
		super(cause);
	}
	
	public GoDriveItemVO getItemInConflict() {
		return itemInConflict;
	}

}

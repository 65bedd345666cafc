/*
 * Carries the actionTaken string of a file copy on top of the inherited response fields; it stays
 * null until set.
 */
package com.evtenia.ga.core.godrive.comm.response;

import com.evtenia.ga.core.godrive.comm.GoDriveAPIResponse;

public class CopyFileFromResponse extends GoDriveAPIResponse {
	
	private String actionTaken = null;
	
	public String getActionTaken() { return actionTaken; }
	public void setActionTaken(String actionTaken) { this.actionTaken = actionTaken; }

}

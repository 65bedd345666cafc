/*
 * Reports how many access grants a share revocation removed; the count is zero until
 * setRemovedAccessFromCount sets it.
 */
package com.evtenia.ga.core.godrive.comm.response;

import com.evtenia.ga.core.godrive.comm.GoDriveAPIResponse;

public class RevokeShareAccessResponse extends GoDriveAPIResponse {

	private int removedAccessFromCount = 0;
	
	public int getRemovedAccessFromCount() { return removedAccessFromCount; }
	public void setRemovedAccessFromCount(int removedAccessFromCount) { this.removedAccessFromCount = removedAccessFromCount; }

}

/*
 * Carries the drive item id, with the base session and user id, for a lookup of the users who have
 * access.
 */
package com.evtenia.ga.core.godrive.comm.request;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.godrive.comm.GoDriveAPIRequest;

public class GetUsersWithAccessRequest extends GoDriveAPIRequest
{
	private int itemId = 0;
	
	public GetUsersWithAccessRequest(UserSession userSession, int userId, int itemId)
	{
		super(userSession, userId);
		this.itemId = itemId;
	}
	
	public int getItemId()
	{
		return itemId;
	}

}

/*
 * Carries the drive item whose subscription is wanted, alongside the session and user id from the
 * base request.
 */
package com.evtenia.ga.core.godrive.comm.request;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.godrive.comm.GoDriveAPIRequest;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;

public class GetSubscriptionRequest extends GoDriveAPIRequest
{
	private GoDriveItemVO item = null;
	
	public GetSubscriptionRequest(UserSession userSession, int userId, GoDriveItemVO item)
	{
		super(userSession, userId);
		this.item = item;
	}
	
	public GoDriveItemVO getItem()
	{
		return item;
	}

}

/*
 * Carries a drive item and the list of notification event names to apply to its subscription,
 * together with the base session and user id.
 */
package com.evtenia.ga.core.godrive.comm.request;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.godrive.comm.GoDriveAPIRequest;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;

import java.util.List;

public class UpdateSubscriptionRequest extends GoDriveAPIRequest
{
	private GoDriveItemVO item = null;
	/**
	 * Kept as the caller's own reference, and its strings are not checked here.
	 */
	private List<String> notificationEventList = null;
	
	public UpdateSubscriptionRequest(UserSession userSession, int userId, GoDriveItemVO item, List<String> notificationEventList)
	{
		super(userSession, userId);

		this.item = item;
		this.notificationEventList = notificationEventList;
	}
	
	public GoDriveItemVO getItem()
	{
		return item;
	}
	
	public List<String> getNotificationEventList()
	{
		return notificationEventList;
	}

}

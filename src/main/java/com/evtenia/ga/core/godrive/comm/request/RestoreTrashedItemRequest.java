/*
 * Carries the trashed drive item to restore, with the session and user id from the base request,
 * all fixed by the constructor.
 */
package com.evtenia.ga.core.godrive.comm.request;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.godrive.comm.GoDriveAPIRequest;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;

public class RestoreTrashedItemRequest extends GoDriveAPIRequest
{
	private GoDriveItemVO itemVO = null;
	
	public RestoreTrashedItemRequest(UserSession userSession, int userId, GoDriveItemVO itemVO)
	{
		super(userSession, userId);
		this.itemVO = itemVO;
	}
	
	public GoDriveItemVO getItemVO()
	{
		return itemVO;
	}

}

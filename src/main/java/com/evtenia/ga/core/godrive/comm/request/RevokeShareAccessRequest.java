/*
 * Collects the drive items and registration-token invitations whose share access is to be revoked,
 * for the user of the given session. The constructor starts both lists empty, and callers fill
 * them through addItem and addInvitation before handing the request on. A flag, false by default,
 * controls whether the original sharer's access may also be revoked.
 */
package com.evtenia.ga.core.godrive.comm.request;

import com.evtenia.dpa.dao.RegistrationTokenVO;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.godrive.comm.GoDriveAPIRequest;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;

import java.util.ArrayList;
import java.util.List;

public class RevokeShareAccessRequest extends GoDriveAPIRequest
{
	private List<GoDriveItemVO> items = null;
	private List<RegistrationTokenVO> invitations = null;
	private boolean allowOriginalSharedByUserRevoke = false;
	
	public RevokeShareAccessRequest(UserSession userSession)
	{
		// The user id is read from the session itself, so a null session throws
		// NullPointerException here.
		super(userSession, userSession.getUserId());
		// Both lists start empty with room for one entry and grow as items are added, so getItems
		// and getInvitations never return null.
		items = new ArrayList<GoDriveItemVO>(1);
		invitations = new ArrayList<RegistrationTokenVO>(1);
	}
	
	/**
	 * Returns the live list, so changes made through it also change what this request holds.
	 */
	public List<GoDriveItemVO> getItems()
	{
		return items;
	}
	
	public void addItem(GoDriveItemVO vo)
	{
		items.add(vo);
	}

	public List<RegistrationTokenVO> getInvitations()
	{
		return invitations;
	}
	
	public void addInvitation(RegistrationTokenVO vo)
	{
		invitations.add(vo);
	}
	
	public boolean isAllowOriginalSharedByUserRevoke()
	{
		return allowOriginalSharedByUserRevoke;
	}

	public void setAllowOriginalSharedByUserRevoke(boolean allowOriginalSharedByUserRevoke)
	{
		this.allowOriginalSharedByUserRevoke = allowOriginalSharedByUserRevoke;
	}

}

/*
 * Base for the drive request objects, holding the caller's session and a user id that subclasses
 * pass up through super and read back through the getters.
 */
package com.evtenia.ga.core.godrive.comm;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.WebUserSession;

public abstract class GoDriveAPIRequest
{
	private UserSession userSession = null;
	private int userId = 0;
	
	public GoDriveAPIRequest(UserSession userSession, int userId)
	{
		super();
		this.userSession = userSession;
		this.userId = userId;
	}
	
	public UserSession getUserSession()
	{
		return userSession;
	}
	
	public int getUserId()
	{
		return userId;
	}
	
	public boolean isWebUserSession()
	{
		// Also false when the session is null, since instanceof never matches null.
		return (this.userSession instanceof WebUserSession);
	}
}

/*
 * Records a successful password change at INFO severity. The domain id is taken from the session's
 * user, so the session must carry a user with a domain.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.WebUserSession;

public class ChangePasswordSuccessfulEvent extends AfterChangePasswordEvent
{
	public ChangePasswordSuccessfulEvent(Object source,WebUserSession session,long time,String remarks)
	{
		super(source,session,session.getUser().getDomain().getId(),Message.Severity.INFO.getCode(),time,remarks);
	}


	public int getTypeCode() {
		return com.evtenia.dpa.services.EventType.CHANGE_PASSWORD_SUCCESSFUL.getCode();
	}

	public int getCommandCode() {
		return com.evtenia.dpa.services.Command.CHANGE_PASSWORD.getCode();
	}		
}

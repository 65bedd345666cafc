/*
 * Records a successful user invitation as an info-severity event under the invitation command. The
 * invited user and the remarks are handed to the parent unchanged, and no default text is
 * substituted for a null remark.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.UserSession;

public class InvitationSuccessfulEvent extends AfterInvitationEvent
{

	private static final long serialVersionUID = 5705762091415078735L;

	public InvitationSuccessfulEvent(Object source, UserSession session,
			int domainID,long startTime, String invitedUser,String remarks) 
	{
		super(source,session,domainID,Message.Severity.INFO.getCode(),
				startTime,invitedUser,remarks);
	}
	
	public int getTypeCode()
	{
		return EventType.INVITATION_SUCCESSFUL.getCode();
	}
	
	public int getCommandCode()
	{
		return Command.INVITATION.getCode();
	}

}

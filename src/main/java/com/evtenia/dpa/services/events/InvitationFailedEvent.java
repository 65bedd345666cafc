/*
 * Records a failed user invitation as an error-severity event under the invitation command. The
 * invited user and remarks go to the parent unchanged, and no default text replaces a null remark.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.UserSession;

public class InvitationFailedEvent extends AfterInvitationEvent
{

	private static final long serialVersionUID = -808654559170658676L;

	public InvitationFailedEvent(Object source, UserSession session,
			int domainID,long startTime, String invitedUser,String remarks) 
	{
		super(source,session,domainID,Message.Severity.ERROR.getCode(),
				startTime,invitedUser,remarks);
	}
	
	public int getTypeCode()
	{
		return EventType.INVITATION_FAILED.getCode();
	}
	
	public int getCommandCode()
	{
		return Command.INVITATION.getCode();
	}

}

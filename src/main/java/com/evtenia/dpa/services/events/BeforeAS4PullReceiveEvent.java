/*
 * Records an AS4PullTrigger before an AS4 pull message is received. The trigger holds the inbound
 * pull request's message id, its signed and encrypted flags, and the channel and subchannel passed
 * by the caller; the command code is PULL.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.as4.in.AS4InMessage;
import com.evtenia.ga.core.auditlog.as4.AS4PullTrigger;

/**
 * Classe che rappresentata un evento scatenato prima della ricezione di un messaggio AS4 in pull.
 * 
 */
public class BeforeAS4PullReceiveEvent extends BaseEvent 
{
	private static final long serialVersionUID = 7316324823899488822L;
	
	private AS4PullTrigger message = null;
	
	public BeforeAS4PullReceiveEvent(Object source, WebUserSession session, AS4InMessage in,
									 String messageChannel, String subchannel)
	{		
		// The session must be non-null; a missing user or domain gives domain id -1.
		super(source, session, session.getUser() != null && session.getUser().getDomain() != null ? 
						             session.getUser().getDomain().getId() : -1);
		
		message = new AS4PullTrigger();
		// Requires the inbound message to carry a pull request.
		message.setMessageId(in.getMessage().getPullRequest().getMessageId());
		message.setEncrypted(String.valueOf(in.isEncrypted()));
		message.setSigned(String.valueOf(in.isSigned()));	
		message.setMessageChannel(messageChannel);
		message.setSubchannel(subchannel);
	}

	public AS4PullTrigger getAs4()
	{
		return message;	
	}
	
	@Override
	public int getTypeCode()
	{
		return EventType.BEFORE_AS4_PULL_RECEIVE.getCode();
	}
	
	@Override
	public int getCommandCode() 
	{
		return Command.PULL.getCode();
	}
}

/*
 * Carries the AS2 message, kept as passed in, for the BEFORE_AS2_MDN_SEND event type.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.as.ASMessage;

/**
 * Classe che rappresenta un evento scatenato prima dell'invio di un MDN AS2.
 * 
 */
public class BeforeAS2MDNSendEvent extends BaseEvent 
{
	private static final long serialVersionUID = 8893030920575283560L;
	
	private ASMessage message = null;
	
	public BeforeAS2MDNSendEvent(Object source, UserSession session, int domainId, ASMessage message)
	{
		super(source, session, domainId);
		
		this.message = message;
	}

	public ASMessage getAs2() 
	{
		return message;
	}

	@Override
	public int getTypeCode()
	{
		return EventType.BEFORE_AS2_MDN_SEND.getCode();
	}
	
	@Override
	public int getCommandCode() 
	{
		// Reports the UPLOAD command code, the same code the AS4 receipt event uses.
		return Command.UPLOAD.getCode();
	}
}

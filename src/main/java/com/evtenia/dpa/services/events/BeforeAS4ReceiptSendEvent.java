/*
 * Builds an AS4PushTrigger before an AS4 receipt is sent. It holds the inbound user message's ids,
 * its signed and encrypted flags, agreement, processing mode, service, action and parties, plus
 * the file list and the compression flag. The domain id is the session user's domain, or -1 when
 * the user or domain is missing. The trigger is built only when the inbound message carries a user
 * message; otherwise getAs4 returns null.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.util.FileList;
import com.evtenia.ga.core.as4.UserMessage;
import com.evtenia.ga.core.as4.in.AS4InMessage;
import com.evtenia.ga.core.auditlog.as4.AS4PushTrigger;

import java.util.List;

/**
 * Classe che rappresentata un evento scatenato prima dell'invio di una ricevuta AS4.
 * 
 */
public class BeforeAS4ReceiptSendEvent extends BaseEvent 
{
	private static final long serialVersionUID = 2082499639223457152L;
	
	private AS4PushTrigger push = null;
	

	public BeforeAS4ReceiptSendEvent(Object source, WebUserSession session, AS4InMessage in, List<BaseFile> list, boolean compressed)
	{		
		// The session itself must be non-null; only its user and domain are checked.
		super(source, session, session.getUser() != null && session.getUser().getDomain() != null ? 
				    session.getUser().getDomain().getId() : -1);
		
		UserMessage userMessage = in.getMessage().getUserMessage();
		// Always created, so a null list gives an empty FileList rather than null.
		FileList files = new FileList();

		if (list != null)
		{
			files.addAll(list);
		}
		
		if (userMessage != null)
		{
			push = new AS4PushTrigger(userMessage.getMessageProperties());
			push.setMessageId(userMessage.getMessageId());
			
			// The flags are stored as the strings "true" or "false".
			push.setSigned(String.valueOf(in.isSigned()));
			push.setEncrypted(String.valueOf(in.isEncrypted()));
			push.setConversationId(userMessage.getConversationId());
			push.setAgreementRef(userMessage.getAgreementRef());
			push.setAgreementType(userMessage.getAgreementType());
			push.setProcessingMode(userMessage.getPmode());
			
			push.setService(userMessage.getService());
			push.setServiceType(userMessage.getServiceType());
			push.setAction(userMessage.getAction());
			
			push.setFromId(userMessage.getFromId());
			push.setFromIdPartyType(userMessage.getFromPartyType());
			push.setFromRole(userMessage.getFromRole());
			
			push.setToId(userMessage.getToId());
			push.setToIdPartyType(userMessage.getToPartyType());
			push.setToRole(userMessage.getToRole());
			push.setFileList(files);

			push.setCompressed(String.valueOf(compressed));			
		}		
	}

	public AS4PushTrigger getAs4()
	{
		return push;	
	}

	@Override
	public int getTypeCode()
	{
		return EventType.BEFORE_AS4_RECEIPT_SEND.getCode();
	}
	
	@Override
	public int getCommandCode() 
	{
		return Command.UPLOAD.getCode();
	}
}

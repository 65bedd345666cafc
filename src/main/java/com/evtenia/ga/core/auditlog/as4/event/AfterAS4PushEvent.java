/*
 * Base for push audit events. When the inbound message carries a user message, it copies that
 * message's id, properties, routing, party and agreement fields, along with the signing,
 * encryption, receipt and compression flags, into a push trigger. Received files are wrapped in a
 * file list on that trigger.
 */
package com.evtenia.ga.core.auditlog.as4.event;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.util.FileList;
import com.evtenia.ga.core.as4.UserMessage;
import com.evtenia.ga.core.as4.in.AS4InMessage;
import com.evtenia.ga.core.auditlog.as4.AS4PushTrigger;

import java.util.List;

public abstract class AfterAS4PushEvent extends AfterAS4Event {

	private static final long serialVersionUID = 8748764034170776705L;
	
	private AS4PushTrigger push = null;
	
	public AfterAS4PushEvent(Object source, WebUserSession session, AS4InMessage message, boolean receiptSent, List<BaseFile> receivedFiles,
			BaseFile bodyXml, char severity, long time, boolean compressed, String remarks) {
		// Unlike the receipt base class, this does not check the session for null before reading
		// its user.
		super(source, session, message, session.getUser()!=null && session.getUser().getDomain()!=null?session.getUser().getDomain().getId():-1, severity, time, remarks);	
		UserMessage userMessage = message.getMessage().getUserMessage();
		// The list is built even when there is no user message; null receivedFiles simply leaves
		// it empty.
		FileList fileList = new FileList();
		if(receivedFiles!=null)
			fileList.addAll(receivedFiles);
		// Without a user message no trigger is created, so getAs4 returns null and bodyXml, files
		// and flags are not recorded here.
		if(userMessage!=null) {
			this.push = new AS4PushTrigger(userMessage.getMessageProperties());
			this.push.setBodyXml(bodyXml);
			this.push.setMessageId(userMessage.getMessageId());	
			this.push.setSigned(String.valueOf(message.isSigned()));
			this.push.setEncrypted(String.valueOf(message.isEncrypted()));
			this.push.setConversationId(userMessage.getConversationId());
			this.push.setAgreementRef(userMessage.getAgreementRef());
			this.push.setAgreementType(userMessage.getAgreementType());
			this.push.setProcessingMode(userMessage.getPmode());
			this.push.setService(userMessage.getService());
			this.push.setServiceType(userMessage.getServiceType());
			this.push.setAction(userMessage.getAction());
			this.push.setFromId(userMessage.getFromId());
			this.push.setFromIdPartyType(userMessage.getFromPartyType());
			this.push.setFromRole(userMessage.getFromRole());
			this.push.setToId(userMessage.getToId());
			this.push.setToIdPartyType(userMessage.getToPartyType());
			this.push.setToRole(userMessage.getToRole());
			this.push.setFileList(fileList);
			// Both flags are stored as text, so receiptSent true and compressed false record
			// "true" and "false".
			this.push.setReceiptSent(String.valueOf(receiptSent));
			this.push.setCompressed(String.valueOf(compressed)); 
		}	
	}

	public AS4PushTrigger getAs4() {
		return push;
	}
}

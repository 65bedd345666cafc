/*
 * Audit event recorded with INFO severity for a receipt that arrived as expected. It copies the
 * receipt's id and the id of the message it acknowledges into a signal trigger, together with the
 * exchange pattern given by the caller.
 */
package com.evtenia.ga.core.auditlog.as4.event;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.as4.ReceiptMessage;
import com.evtenia.ga.core.as4.in.AS4InMessage;
import com.evtenia.ga.core.as4.out.AS4UserMessageType;
import com.evtenia.ga.core.auditlog.as4.AS4SignalMessageTrigger;

public class AS4ReceiptSuccessfulEvent extends AfterAS4ReceiptEvent { 
	
	private static final long serialVersionUID = -1846495907332165255L;
	
	private AS4SignalMessageTrigger as4 = null;
	
	public AS4ReceiptSuccessfulEvent(Object source, WebUserSession session, AS4InMessage message,  AS4UserMessageType messageExchangePattern, long time, String remarks) {
		// Null remarks are replaced by the default text; the session may be null here, in which
		// case the domain id becomes -1.
		super(source, session, message, Message.Severity.INFO.getCode(), time, remarks==null?getDefaultRemarks():remarks);
		// The caller's pattern is kept, so the log shows "Push", "Pull" or, for other values,
		// nothing.
		this.as4 = new AS4SignalMessageTrigger(messageExchangePattern);
		// If the inbound message has no receipt, the trigger keeps only the pattern and both ids
		// remain null.
		ReceiptMessage receipt = message.getMessage().getReceipt();
		if(receipt!=null) {
			this.as4.setMessageId(receipt.getMessageId());
			this.as4.setOriginalMessageId(receipt.getRefToMessageId());
		}
	}
	
	@Override
	public int getTypeCode() {
		return EventType.AS4_RECEIPT_RECEIVED_SUCCESSFUL.getCode();
	}	
	
	@Override
	public int getCommandCode() {
		return Command.RECEIPT_RECEIVED.getCode();	
	}

	public AS4SignalMessageTrigger getAs4() {
		return as4;
	}
	
	private static String getDefaultRemarks() {
		return "AS4 Receipt received successfully";
	}
}

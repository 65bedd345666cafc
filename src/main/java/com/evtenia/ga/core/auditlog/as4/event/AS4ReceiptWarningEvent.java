/*
 * Audit event recorded with WARN severity for a receipt that was not expected. It records the
 * receipt's ids and whether the inbound message was signed, without any exchange pattern.
 */
package com.evtenia.ga.core.auditlog.as4.event;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.as4.ReceiptMessage;
import com.evtenia.ga.core.as4.in.AS4InMessage;
import com.evtenia.ga.core.auditlog.as4.AS4SignalMessageTrigger;

public class AS4ReceiptWarningEvent extends AfterAS4ReceiptEvent {

	private static final long serialVersionUID = 685901428463698477L;
	
	private AS4SignalMessageTrigger as4 = null;
	
	public AS4ReceiptWarningEvent(Object source, WebUserSession session, AS4InMessage message, long time, String remarks) {		
		// Null remarks become "Unexpected AS4 Receipt received".
		super(source, session, message, Message.Severity.WARN.getCode(), time, remarks==null?getDefaultRemarks():remarks);
		// A null pattern makes the trigger report no exchange pattern.
		this.as4 = new AS4SignalMessageTrigger(null);
		ReceiptMessage receipt = message.getMessage().getReceipt();
		if(receipt!=null) {
			this.as4.setMessageId(receipt.getMessageId());
			this.as4.setOriginalMessageId(receipt.getRefToMessageId());
			// The signed flag is stored as "true" or "false", and only when a receipt is present;
			// otherwise it stays null like the ids.
			this.as4.setSigned(String.valueOf(message.isSigned()));
		}
	}
	
	@Override
	public int getTypeCode() {
		return EventType.AS4_RECEIPT_RECEIVED_WARNING.getCode();
	}	
	
	@Override
	public int getCommandCode() {
		return Command.RECEIPT_RECEIVED.getCode();	
	}

	public AS4SignalMessageTrigger getAs4() {
		return as4;
	}
	
	private static String getDefaultRemarks() {
		return "Unexpected AS4 Receipt received";
	}
}

/*
 * Audit event recorded with ERROR severity when a receipt for an AS4 user message cannot be
 * processed. It wraps the reason, exchange pattern, channel and user message in a trigger whose
 * getters never return null for message fields.
 */
package com.evtenia.ga.core.auditlog.as4.event;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.as4.UserMessage;
import com.evtenia.ga.core.as4.in.AS4InMessage;
import com.evtenia.ga.core.as4.out.AS4UserMessageType;
import com.evtenia.ga.core.auditlog.as4.AS4ReceiptFailedTrigger;
import com.evtenia.ga.data.db.auditlog.as4.AS4ReceiptFailureReason;

public class AS4ReceiptFailedEvent extends AfterAS4ReceiptEvent { 
	
	private static final long serialVersionUID = 1666976591405122496L;
		
	private AS4ReceiptFailedTrigger as4 = null;
	
	public AS4ReceiptFailedEvent(Object source, WebUserSession session, AS4InMessage message, UserMessage msg, AS4ReceiptFailureReason failureReason, 
			AS4UserMessageType messageExchangePattern, String messageChannel, long time, String remarks) {		
		super(source, session, message, Message.Severity.ERROR.getCode(), time, remarks);
		// The trigger takes its details from the separate msg argument, not from the inbound
		// message; if msg is null, every message-backed field reads as an empty string.
		this.as4 = new AS4ReceiptFailedTrigger(messageExchangePattern, failureReason, msg, messageChannel);
	}
	
	@Override
	public int getTypeCode() {
		return EventType.AS4_RECEIPT_RECEIVED_FAILED.getCode();
	}	
	
	@Override
	public int getCommandCode() {
		return Command.RECEIPT_RECEIVED.getCode();	
	}

	public AS4ReceiptFailedTrigger getAs4() {
		return as4;
	}
}

/*
 * Holds the details recorded when a receipt for an AS4 user message fails: the failure reason, the
 * exchange pattern, the message channel and the original user message. Each routing, party and
 * agreement getter reads through to the wrapped message on every call. When no message was
 * supplied, those getters return an empty string instead of null, so audit fields are never
 * missing.
 */
package com.evtenia.ga.core.auditlog.as4;

import com.evtenia.ga.core.as4.UserMessage;
import com.evtenia.ga.core.as4.out.AS4UserMessageType;
import com.evtenia.ga.data.db.auditlog.as4.AS4ReceiptFailureReason;

public class AS4ReceiptFailedTrigger {

	private AS4ReceiptFailureReason failureReason = null;
	
	private AS4UserMessageType messageExchangePattern = null;
	
	private UserMessage msg = null;

	private String messageChannel = null;

	public AS4ReceiptFailedTrigger(AS4UserMessageType messageExchangePattern, AS4ReceiptFailureReason failureReason
			, UserMessage msg, String messageChannel) {
		this.messageExchangePattern = messageExchangePattern;
		this.failureReason = failureReason;
		this.msg = msg;
		this.messageChannel = messageChannel;
	}

	public String getMessageId() {
		// Every msg-backed getter follows this pattern: a null message yields "", otherwise the
		// value is read live from the message, so later changes to it show up here.
		return this.msg == null ? "" : this.msg.getMessageId();
	}

	public String getConversationId() {
		return this.msg == null ? "" : this.msg.getConversationId();
	}

	public String getAgreementRef() {
		return this.msg == null ? "" : this.msg.getAgreementRef();
	}

	public String getAgreementType() {
		return this.msg == null ? "" : this.msg.getAgreementType();
	}

	public String getProcessingMode() {
		return this.msg == null ? "" : this.msg.getPmode();
	}

	public String getService() {
		return this.msg == null ? "" : this.msg.getService();
	}

	public String getServiceType() {
		return this.msg == null ? "" : this.msg.getServiceType();
	}

	public String getAction() {
		return this.msg == null ? "" : this.msg.getAction();
	}

	public String getFromId() {
		return this.msg == null ? "" : this.msg.getFromId();
	}

	public String getFromIdPartyType() {
		return this.msg == null ? "" : this.msg.getFromPartyType();
	}

	public String getFromRole() {
		return this.msg == null ? "" : this.msg.getFromRole();
	}

	public String getToId() {
		return this.msg == null ? "" : this.msg.getToId();
	}

	public String getToIdPartyType() {
		return this.msg == null ? "" : this.msg.getToPartyType();
	}

	public String getToRole() {
		return this.msg == null ? "" : this.msg.getToRole();
	}

	/**
	 * Unlike the message getters there is no null fallback, so a failure reason must be passed to
	 * the constructor before this is called.
	 */
	public String getFailureReason() {
		return failureReason.getCode();
	}

	/**
	 * Only PUSH maps to "Push"; PULL, null and any other value all report "Pull", so a trigger
	 * built without a pattern still shows "Pull".
	 */
	public String getMessageExchangePattern() {
		if (AS4UserMessageType.PUSH.equals(messageExchangePattern))
			return "Push";
		else
			return "Pull";
	}

	public String getMessageChannel() {
		return messageChannel;
	}
}

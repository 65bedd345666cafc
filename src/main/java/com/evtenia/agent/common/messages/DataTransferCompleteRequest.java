package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Ends a transfer on a data pipeline after its last {@link DataTransferRequest}.
 */
public class DataTransferCompleteRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries no data; it only marks the end, after the last chunk has been sent.
	 */
	@Override
	public MessageType getType() {
		return MessageType.DATA_TRANSFER_COMPLETE_REQUEST;
	}
}

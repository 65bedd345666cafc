package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * One chunk of file data of a transfer on a data pipeline; each is confirmed by a reply.
 */
public class DataTransferRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	private byte[] data;

	public DataTransferRequest(byte[] data) {
		// Keeps the given array itself, not a copy, so the caller must not change it while this
		// message is in use.
		this.data = data;
	}

	@Override
	public MessageType getType() {
		return MessageType.DATA_TRANSFER_REQUEST;
	}

	public byte[] getData() {
		// Returns the stored array itself, so changes to it show up in this message.
		return data;
	}
}

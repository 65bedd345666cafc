package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Tells the agent to start sending the file of an upload.
 */
public class StartUploadRequest extends AbstractRequestMessage {

	/**
	 * Both peers must hold the same value, or deserialization of this message fails.
	 */
	private static final long serialVersionUID = 1L;

	@Override
	public MessageType getType() {
		return MessageType.START_UPLOAD_REQUEST;
	}
}

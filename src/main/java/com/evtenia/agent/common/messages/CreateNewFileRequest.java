package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Asks the agent to create a new, empty file.
 */
public class CreateNewFileRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	private String path;

	/**
	 * The path is stored as given; it is not checked or normalized here.
	 */
	public CreateNewFileRequest(String path) {
		this.path = path;
	}

	@Override
	public MessageType getType() {
		return MessageType.CREATE_NEW_FILE_REQUEST;
	}
}

package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Asks the agent to create a folder.
 */
public class MakeDirectoryRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	private String path;

	/**
	 * The path is sent as given, with no checks on this side.
	 */
	public MakeDirectoryRequest(String path) {
		this.path = path;
	}

	@Override
	public MessageType getType() {
		return MessageType.MAKE_DIRECTORY_REQUEST;
	}
}

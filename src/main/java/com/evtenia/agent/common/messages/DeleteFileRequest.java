package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Asks the agent to delete a file or an empty folder.
 */
public class DeleteFileRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	private String path;

	/**
	 * The path is passed on as given, with no checks on this side.
	 */
	public DeleteFileRequest(String path) {
		this.path = path;
	}

	@Override
	public MessageType getType() {
		return MessageType.DELETE_FILE_REQUEST;
	}
}

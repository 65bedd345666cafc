package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Asks the agent to move or rename a file.
 */
public class MoveFileRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	private String path;
	private String destinationPath;

	/**
	 * Both paths are sent as given, with no checks on this side.
	 */
	public MoveFileRequest(String path, String destinationPath) {
		this.path = path;
		this.destinationPath = destinationPath;
	}

	@Override
	public MessageType getType() {
		return MessageType.MOVE_FILE_REQUEST;
	}
}

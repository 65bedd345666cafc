package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Asks the agent for the properties of one file; answered by a {@link FilePropertiesReply}.
 */
public class FilePropertiesRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	private String path;

	/**
	 * The path is sent as given, with no checks on this side.
	 */
	public FilePropertiesRequest(String path) {
		this.path = path;
	}

	@Override
	public MessageType getType() {
		return MessageType.FILE_PROPERTIES_REQUEST;
	}
}

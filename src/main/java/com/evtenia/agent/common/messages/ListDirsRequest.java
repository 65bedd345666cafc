package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Asks the agent for the folders in a folder; answered by a {@link ListFilesReply}.
 */
public class ListDirsRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	private String path;

	/**
	 * Answered by the same ListFilesReply type as ListFilesRequest.
	 */
	public ListDirsRequest(String path) {
		this.path = path;
	}

	@Override
	public MessageType getType() {
		return MessageType.LIST_DIRS_REQUEST;
	}
}

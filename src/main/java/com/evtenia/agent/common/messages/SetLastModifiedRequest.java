package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Asks the agent to set a file's last modified time.
 */
public class SetLastModifiedRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	private String path;
	private long lastModified;

	/**
	 * Neither value is checked; a null path or negative time is stored as given.
	 */
	public SetLastModifiedRequest(String path, long lastModified) {
		this.path = path;
		this.lastModified = lastModified;
	}

	@Override
	public MessageType getType() {
		return MessageType.SET_LAST_MODIFIED_REQUEST;
	}
}

package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * The properties of one file.
 */
public class FilePropertiesReply extends AbstractReplyMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * This is null unless the sender set it, because this class has no constructor or setter for
	 * it.
	 */
	private FileProperties fileProperties;

	@Override
	public MessageType getType() {
		return MessageType.FILE_PROPERTIES_REPLY;
	}

	public FileProperties getFileProperties() {
		return fileProperties;
	}
}

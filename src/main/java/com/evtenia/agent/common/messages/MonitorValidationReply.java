package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Whether a monitor definition is valid and its folder exists.
 */
public class MonitorValidationReply extends AbstractReplyMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * Both are false unless the sender set them, because this class has no constructor or setter
	 * for them.
	 */
	private boolean folderExists;
	private boolean valid;

	@Override
	public MessageType getType() {
		return MessageType.MONITOR_VALIDATION_REPLY;
	}

	public boolean isFolderExists() {
		return folderExists;
	}

	public boolean isValid() {
		return valid;
	}
}

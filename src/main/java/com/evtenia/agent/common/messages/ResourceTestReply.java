package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

import java.util.List;

/**
 * The outcome of a resource test, with the messages it logged.
 */
public class ResourceTestReply extends AbstractReplyMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * With no constructor here, the implicit one needs a no-argument AbstractReplyMessage
	 * constructor. testSuccessful defaults to false.
	 */
	private boolean testSuccessful;
	private String stackTrace;
	private List<ResourceResultMessage> messages;

	@Override
	public MessageType getType() {
		return MessageType.RESOURCE_TEST_REPLY;
	}

	public boolean isTestSuccessful() {
		return testSuccessful;
	}

	public String getStackTrace() {
		return stackTrace;
	}

	public List<ResourceResultMessage> getMessages() {
		return messages;
	}
}

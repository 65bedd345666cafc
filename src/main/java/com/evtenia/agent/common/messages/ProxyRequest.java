package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Asks another server of the cluster to send a request to an agent connected there. When a reply
 * is expected, it comes back wrapped in a {@link ProxyReply}.
 */
public class ProxyRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	private int agentId;
	/**
	 * Decides whether the agent's answer comes back wrapped in a ProxyReply.
	 */
	private boolean replyExpected;
	private boolean overrideAvailableCheck;
	/**
	 * The wrapped request for agent agentId. There are no setters, so all four fields are fixed at
	 * construction.
	 */
	private AbstractRequestMessage request;

	public ProxyRequest(int agentId, boolean replyExpected, boolean overrideAvailableCheck, AbstractRequestMessage request) {
		this.agentId = agentId;
		this.replyExpected = replyExpected;
		this.overrideAvailableCheck = overrideAvailableCheck;
		this.request = request;
	}

	@Override
	public MessageType getType() {
		return MessageType.PROXY_REQUEST;
	}

	public int getAgentId() {
		return agentId;
	}

	public boolean isReplyExpected() {
		return replyExpected;
	}

	public boolean isOverrideAvailableCheck() {
		return overrideAvailableCheck;
	}

	public AbstractRequestMessage getRequest() {
		return request;
	}
}

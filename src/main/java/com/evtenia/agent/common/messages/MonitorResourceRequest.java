package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Asks for a resource that a monitor uses; answered by a {@link ResourceReply}.
 */
public class MonitorResourceRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * Nothing in this class sets these fields, so they only have values in a received request.
	 */
	private int monitorId;
	private String resourceType;
	private String resourceName;

	@Override
	public MessageType getType() {
		return MessageType.MONITOR_RESOURCE_REQUEST;
	}

	public int getMonitorId() {
		return monitorId;
	}

	public String getResourceType() {
		return resourceType;
	}

	public String getResourceName() {
		return resourceName;
	}
}

package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Asks the agent to validate a monitor definition; answered by a {@link MonitorValidationReply}.
 */
public class MonitorValidationRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	private String monitorDefinitionXml;

	/**
	 * The XML is sent as given; it is not parsed or validated on this side.
	 */
	public MonitorValidationRequest(String monitorDefinitionXml) {
		this.monitorDefinitionXml = monitorDefinitionXml;
	}

	@Override
	public MessageType getType() {
		return MessageType.MONITOR_VALIDATION_REQUEST;
	}
}

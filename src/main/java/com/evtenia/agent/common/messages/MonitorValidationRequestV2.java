package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * A {@link MonitorValidationRequest} that also carries the XML of the resource the monitor watches.
 */
public class MonitorValidationRequestV2 extends MonitorValidationRequest {

	private static final long serialVersionUID = 1L;

	private String resourceXml;

	public MonitorValidationRequestV2(String monitorDefinitionXml, String resourceXml) {
		super(monitorDefinitionXml);
		this.resourceXml = resourceXml;
	}

	/**
	 * Overrides the type so a receiver knows to read resourceXml; the definition XML stays in the
	 * parent class.
	 */
	@Override
	public MessageType getType() {
		return MessageType.MONITOR_VALIDATION_REQUEST_V2;
	}
}

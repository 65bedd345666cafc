package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Tells the agent that one of its monitors was added, changed or deleted.
 */
public class MonitorDefinitionRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	public enum MonitorDefRequestType {
		ADD,
		UPDATE,
		DELETE
	}

	private MonitorDefRequestType requestType;
	private int monitorId;
	private String name;
	private String status;
	private int monitorType;
	private String triggerDefinition;
	private boolean running;
	private boolean fireTimeChanged;
	/**
	 * The whole definition as XML, sent alongside the separate fields above.
	 */
	private String monitorDefinitionXml;

	/**
	 * Every field is taken for every request type; nothing here checks that the fields fit
	 * requestType.
	 */
	public MonitorDefinitionRequest(MonitorDefRequestType requestType, int monitorId, String name, String status,
			int monitorType, String triggerDefinition, boolean running, boolean fireTimeChanged,
			String monitorDefinitionXml) {
		this.requestType = requestType;
		this.monitorId = monitorId;
		this.name = name;
		this.status = status;
		this.monitorType = monitorType;
		this.triggerDefinition = triggerDefinition;
		this.running = running;
		this.fireTimeChanged = fireTimeChanged;
		this.monitorDefinitionXml = monitorDefinitionXml;
	}

	@Override
	public MessageType getType() {
		return MessageType.MONITOR_DEFINITION_REQUEST;
	}
}

package com.evtenia.agent.common.version;

/**
 * Versions of the control pipeline (the long-lived connection that carries the agent's requests and the server's commands).
 */
public enum ControlPipelineVersion {

	/**
	 * AgentProtocolVersion PROTOCOL_n uses VERSION_n here, so each new protocol adds a control
	 * pipeline constant.
	 */
	VERSION_1((byte) 1),
	VERSION_2((byte) 2),
	VERSION_3((byte) 3),
	VERSION_4((byte) 4),
	VERSION_5((byte) 5),
	VERSION_6((byte) 6),
	VERSION_7((byte) 7),
	VERSION_8((byte) 8),
	VERSION_9((byte) 9),
	VERSION_10((byte) 10);

	private final byte version;

	private ControlPipelineVersion(byte version) {
		this.version = version;
	}

	public byte getVersion() {
		return version;
	}
}

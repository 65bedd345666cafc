package com.evtenia.agent.common.version;

/**
 * Versions of the agent protocol. Server and agent agree on one during protocol negotiation; the
 * agreed version fixes the version of each pipeline they then open. Constants are declared in
 * ascending order, so {@link #compareTo(Enum)} orders them by version.
 */
public enum AgentProtocolVersion {

	PROTOCOL_1((byte) 1, ControlPipelineVersion.VERSION_1, DataPipelineVersion.VERSION_1, ProxyPipelineVersion.VERSION_1,
			ProjectFunctionalityVersion.VERSION_1, true),
	PROTOCOL_2((byte) 2, ControlPipelineVersion.VERSION_2, DataPipelineVersion.VERSION_2, ProxyPipelineVersion.VERSION_1,
			ProjectFunctionalityVersion.VERSION_1, true),
	PROTOCOL_3((byte) 3, ControlPipelineVersion.VERSION_3, DataPipelineVersion.VERSION_2, ProxyPipelineVersion.VERSION_1,
			ProjectFunctionalityVersion.VERSION_2, true),
	PROTOCOL_4((byte) 4, ControlPipelineVersion.VERSION_4, DataPipelineVersion.VERSION_2, ProxyPipelineVersion.VERSION_1,
			ProjectFunctionalityVersion.VERSION_2, true),
	PROTOCOL_5((byte) 5, ControlPipelineVersion.VERSION_5, DataPipelineVersion.VERSION_3, ProxyPipelineVersion.VERSION_1,
			ProjectFunctionalityVersion.VERSION_3, true),
	PROTOCOL_6((byte) 6, ControlPipelineVersion.VERSION_6, DataPipelineVersion.VERSION_3, ProxyPipelineVersion.VERSION_1,
			ProjectFunctionalityVersion.VERSION_3, true),
	PROTOCOL_7((byte) 7, ControlPipelineVersion.VERSION_7, DataPipelineVersion.VERSION_4, ProxyPipelineVersion.VERSION_1,
			ProjectFunctionalityVersion.VERSION_3, true),
	PROTOCOL_8((byte) 8, ControlPipelineVersion.VERSION_8, DataPipelineVersion.VERSION_4, ProxyPipelineVersion.VERSION_1,
			ProjectFunctionalityVersion.VERSION_4, true),
	PROTOCOL_9((byte) 9, ControlPipelineVersion.VERSION_9, DataPipelineVersion.VERSION_4, ProxyPipelineVersion.VERSION_1,
			ProjectFunctionalityVersion.VERSION_5, true),
	PROTOCOL_10((byte) 10, ControlPipelineVersion.VERSION_10, DataPipelineVersion.VERSION_4, ProxyPipelineVersion.VERSION_1,
			ProjectFunctionalityVersion.VERSION_5, true);

	private final byte protocolVersion;
	private final ControlPipelineVersion controlPipelineVersion;
	private final DataPipelineVersion dataPipelineVersion;
	private final ProxyPipelineVersion proxyPipelineVersion;
	private final ProjectFunctionalityVersion projectFunctionalityVersion;
	/**
	 * False for a version this server no longer accepts in negotiation.
	 */
	private final boolean valid;

	private AgentProtocolVersion(byte protocolVersion, ControlPipelineVersion controlPipelineVersion,
			DataPipelineVersion dataPipelineVersion, ProxyPipelineVersion proxyPipelineVersion,
			ProjectFunctionalityVersion projectFunctionalityVersion, boolean valid) {
		this.protocolVersion = protocolVersion;
		this.controlPipelineVersion = controlPipelineVersion;
		this.dataPipelineVersion = dataPipelineVersion;
		this.proxyPipelineVersion = proxyPipelineVersion;
		this.projectFunctionalityVersion = projectFunctionalityVersion;
		this.valid = valid;
	}

	public byte getProtocolVersion() {
		return protocolVersion;
	}

	public ControlPipelineVersion getControlPipelineVersion() {
		return controlPipelineVersion;
	}

	public DataPipelineVersion getDataPipelineVersion() {
		return dataPipelineVersion;
	}

	public ProxyPipelineVersion getProxyPipelineVersion() {
		return proxyPipelineVersion;
	}

	public ProjectFunctionalityVersion getProjectFunctionalityVersion() {
		return projectFunctionalityVersion;
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * @throws IllegalArgumentException if no protocol version has that number
	 */
	public static AgentProtocolVersion parse(byte protocolVersion) {
		for (AgentProtocolVersion v : values()) {
			if (v.protocolVersion == protocolVersion) {
				return v;
			}
		}
		throw new IllegalArgumentException("Unknown agent protocol version: " + protocolVersion);
	}
}

package com.evtenia.agent.common.version;

/**
 * Versions of the agent protocol. Server and agent agree on one during protocol negotiation; the
 * agreed version fixes the version of each pipeline they then open. Constants are declared in
 * ascending order, so {@link #compareTo(Enum)} orders them by version.
 */
public enum AgentProtocolVersion {

	/**
	 * Each protocol fixes one version per pipeline, and neighbours may share one. For example,
	 * PROTOCOL_3 and PROTOCOL_4 differ only in the control pipeline, and every protocol uses proxy
	 * VERSION_1. A new constant goes last with the next number, since compareTo follows
	 * declaration order.
	 */
	PROTOCOL_1((byte) 1, ControlPipelineVersion.VERSION_1, DataPipelineVersion.VERSION_1, ProxyPipelineVersion.VERSION_1,
			ProjectFunctionalityVersion.VERSION_1),
	PROTOCOL_2((byte) 2, ControlPipelineVersion.VERSION_2, DataPipelineVersion.VERSION_2, ProxyPipelineVersion.VERSION_1,
			ProjectFunctionalityVersion.VERSION_1),
	PROTOCOL_3((byte) 3, ControlPipelineVersion.VERSION_3, DataPipelineVersion.VERSION_2, ProxyPipelineVersion.VERSION_1,
			ProjectFunctionalityVersion.VERSION_2),
	PROTOCOL_4((byte) 4, ControlPipelineVersion.VERSION_4, DataPipelineVersion.VERSION_2, ProxyPipelineVersion.VERSION_1,
			ProjectFunctionalityVersion.VERSION_2),
	PROTOCOL_5((byte) 5, ControlPipelineVersion.VERSION_5, DataPipelineVersion.VERSION_3, ProxyPipelineVersion.VERSION_1,
			ProjectFunctionalityVersion.VERSION_3),
	PROTOCOL_6((byte) 6, ControlPipelineVersion.VERSION_6, DataPipelineVersion.VERSION_3, ProxyPipelineVersion.VERSION_1,
			ProjectFunctionalityVersion.VERSION_3),
	PROTOCOL_7((byte) 7, ControlPipelineVersion.VERSION_7, DataPipelineVersion.VERSION_4, ProxyPipelineVersion.VERSION_1,
			ProjectFunctionalityVersion.VERSION_3),
	PROTOCOL_8((byte) 8, ControlPipelineVersion.VERSION_8, DataPipelineVersion.VERSION_4, ProxyPipelineVersion.VERSION_1,
			ProjectFunctionalityVersion.VERSION_4),
	PROTOCOL_9((byte) 9, ControlPipelineVersion.VERSION_9, DataPipelineVersion.VERSION_4, ProxyPipelineVersion.VERSION_1,
			ProjectFunctionalityVersion.VERSION_5),
	PROTOCOL_10((byte) 10, ControlPipelineVersion.VERSION_10, DataPipelineVersion.VERSION_4, ProxyPipelineVersion.VERSION_1,
			ProjectFunctionalityVersion.VERSION_5);

	/**
	 * A byte, so protocol numbers above 127 cannot be represented.
	 */
	private final byte protocolVersion;
	private final ControlPipelineVersion controlPipelineVersion;
	private final DataPipelineVersion dataPipelineVersion;
	private final ProxyPipelineVersion proxyPipelineVersion;
	private final ProjectFunctionalityVersion projectFunctionalityVersion;

	private AgentProtocolVersion(byte protocolVersion, ControlPipelineVersion controlPipelineVersion,
			DataPipelineVersion dataPipelineVersion, ProxyPipelineVersion proxyPipelineVersion,
			ProjectFunctionalityVersion projectFunctionalityVersion) {
		this.protocolVersion = protocolVersion;
		this.controlPipelineVersion = controlPipelineVersion;
		this.dataPipelineVersion = dataPipelineVersion;
		this.proxyPipelineVersion = proxyPipelineVersion;
		this.projectFunctionalityVersion = projectFunctionalityVersion;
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

	/**
	 * Returns true if this server accepts the version in negotiation, as it does every version
	 * listed.
	 */
	public boolean isValid() {
		return true;
	}

	/**
	 * @throws IllegalArgumentException if no protocol version has that number
	 */
	public static AgentProtocolVersion parse(byte protocolVersion) {
		// A linear scan over the constants. A number with no constant, such as 0 or 11, throws
		// rather than returning null.
		for (AgentProtocolVersion v : values()) {
			if (v.protocolVersion == protocolVersion) {
				return v;
			}
		}
		throw new IllegalArgumentException("Unknown agent protocol version: " + protocolVersion);
	}
}

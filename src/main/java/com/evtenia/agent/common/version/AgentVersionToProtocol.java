package com.evtenia.agent.common.version;

import com.evtenia.commons.util.Version;

/**
 * The lowest agent product version that speaks each protocol version. VERSION_n stands for
 * {@link AgentProtocolVersion} PROTOCOL_n; constants are declared in ascending order.
 */
public enum AgentVersionToProtocol {

	/**
	 * Each entry has to line up with the protocol constant of the same number and stay in
	 * ascending product order, because lookup scans from the end.
	 */
	VERSION_1("1.0.0", AgentProtocolVersion.PROTOCOL_1),
	VERSION_2("1.1.0", AgentProtocolVersion.PROTOCOL_2),
	VERSION_3("1.2.0", AgentProtocolVersion.PROTOCOL_3),
	VERSION_4("1.3.0", AgentProtocolVersion.PROTOCOL_4),
	VERSION_5("1.4.0", AgentProtocolVersion.PROTOCOL_5),
	VERSION_6("1.5.0", AgentProtocolVersion.PROTOCOL_6),
	VERSION_7("1.6.0", AgentProtocolVersion.PROTOCOL_7),
	VERSION_8("1.7.0", AgentProtocolVersion.PROTOCOL_8),
	VERSION_9("1.8.0", AgentProtocolVersion.PROTOCOL_9),
	VERSION_10("2.0.0", AgentProtocolVersion.PROTOCOL_10);

	private final String minimumVersion;
	private final AgentProtocolVersion protocolVersion;

	private AgentVersionToProtocol(String minimumVersion, AgentProtocolVersion protocolVersion) {
		this.minimumVersion = minimumVersion;
		this.protocolVersion = protocolVersion;
	}

	public Version getMinimumVersion() {
		// Parses the string into a new Version on every call.
		return new Version(minimumVersion);
	}

	/**
	 * @return the highest protocol that an agent of the given product version speaks, or null for
	 *         a version older than every entry
	 */
	public static AgentProtocolVersion getHighestSupportedProtocol(Version agentVersion) {
		AgentVersionToProtocol[] all = values();
		// Scanning from the newest entry, the first minimum the agent reaches wins, as Version
		// compares them. For example, 1.6.5 gives PROTOCOL_7 and 1.9.0 gives PROTOCOL_9.
		for (int i = all.length - 1; i >= 0; i--) {
			if (agentVersion.compareTo(all[i].getMinimumVersion()) >= 0) {
				return all[i].protocolVersion;
			}
		}
		return null;
	}
}

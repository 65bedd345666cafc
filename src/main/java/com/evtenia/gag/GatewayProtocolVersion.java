package com.evtenia.gag;

/**
 * The versions of the protocol between the server and its network gateway.
 */
public enum GatewayProtocolVersion {
	VERSION_1(1),
	VERSION_2(2),
	VERSION_3(3);

	private final int protocolVersion;

	private GatewayProtocolVersion(int protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	public int getProtocolVersion() {
		return protocolVersion;
	}

	/**
	 * This relies on declaration order. A new version must be declared last, or this returns an
	 * older one.
	 */
	public static GatewayProtocolVersion getLatestProtocolVersion() {
		GatewayProtocolVersion[] versions = values();
		return versions[versions.length - 1];
	}
}

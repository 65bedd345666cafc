package com.evtenia.agent.common.version;

/**
 * Versions of the proxy pipeline (the connection one server opens to another to reach the agents connected there).
 */
public enum ProxyPipelineVersion {

	/**
	 * The only version; getVersion gives its number as one byte.
	 */
	VERSION_1((byte) 1);

	private final byte version;

	private ProxyPipelineVersion(byte version) {
		this.version = version;
	}

	public byte getVersion() {
		return version;
	}
}

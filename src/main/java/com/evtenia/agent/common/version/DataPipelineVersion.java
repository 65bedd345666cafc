package com.evtenia.agent.common.version;

/**
 * Versions of the data pipeline (the connection that carries one file transfer).
 */
public enum DataPipelineVersion {

	VERSION_1((byte) 1),
	VERSION_2((byte) 2),
	VERSION_3((byte) 3),
	VERSION_4((byte) 4);

	private final byte version;

	private DataPipelineVersion(byte version) {
		this.version = version;
	}

	public byte getVersion() {
		return version;
	}

	/**
	 * @throws IllegalArgumentException if no version has that number
	 */
	public static DataPipelineVersion parse(byte version) {
		// For a number received from the peer, an unknown value such as 5 throws rather than
		// returning null.
		for (DataPipelineVersion v : values()) {
			if (v.version == version) {
				return v;
			}
		}
		throw new IllegalArgumentException("Unknown DataPipelineVersion: " + version);
	}
}

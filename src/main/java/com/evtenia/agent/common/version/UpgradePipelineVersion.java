package com.evtenia.agent.common.version;

/**
 * Versions of the upgrade pipeline (the connection the agent's upgrader uses).
 */
public enum UpgradePipelineVersion {

	VERSION_1((byte) 1);

	private final byte version;

	private UpgradePipelineVersion(byte version) {
		this.version = version;
	}

	public byte getVersion() {
		return version;
	}

	/**
	 * @throws IllegalArgumentException if no version has that number
	 */
	public static UpgradePipelineVersion parse(byte version) {
		// An unknown number throws rather than returning null, so callers need no null check on
		// the result.
		for (UpgradePipelineVersion v : values()) {
			if (v.version == version) {
				return v;
			}
		}
		throw new IllegalArgumentException("Unknown UpgradePipelineVersion: " + version);
	}
}

package com.evtenia.agent.common.version;

/**
 * Versions of what an agent can run of a project. An agent with a lower version than this server's
 * may not run every project that can be designed here.
 */
public enum ProjectFunctionalityVersion {

	VERSION_1((byte) 1),
	VERSION_2((byte) 2),
	VERSION_3((byte) 3),
	VERSION_4((byte) 4),
	VERSION_5((byte) 5);

	/**
	 * Numbers rise with declaration order, so comparing ordinals and comparing version numbers
	 * agree.
	 */
	private final byte version;

	private ProjectFunctionalityVersion(byte version) {
		this.version = version;
	}

	public byte getVersion() {
		return version;
	}
}

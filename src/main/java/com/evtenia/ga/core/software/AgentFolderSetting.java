package com.evtenia.ga.core.software;

/**
 * A folder that an installed agent exposes: its alias, its path on the agent's machine, and
 * whether it is read only.
 */
public class AgentFolderSetting {

	private String alias = null;
	private String path = null;
	/**
	 * A new folder is writable; alias and path stay null until set.
	 */
	private boolean readOnly = false;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
}

package com.evtenia.projects.context;

import java.io.Serializable;

/**
 * The domain a project or resource belongs to: id, name, default key vault, workspace directory
 * and what the domain allows.
 */
public class DomainContext implements Serializable {
	/**
	 * All fields are int, String or boolean, so an instance serializes whole.
	 */
	private static final long serialVersionUID = 1L;

	private final int id;
	private final String name;
	private final boolean fileBasedKeysAllowed;
	private final String defaultKeyVault;
	private final boolean allowExecuteNativeCommand;
	/**
	 * The only mutable field, and not a constructor argument, so it stays null until
	 * setWorkspaceDirectory is called.
	 */
	private String workspaceDirectory;

	/**
	 * Id, name, key settings and the native command flag are fixed once built.
	 */
	public DomainContext(int id, String name, boolean fileBasedKeysAllowed, String defaultKeyVault, boolean allowExecuteNativeCommand) {
		this.id = id;
		this.name = name;
		this.fileBasedKeysAllowed = fileBasedKeysAllowed;
		this.defaultKeyVault = defaultKeyVault;
		this.allowExecuteNativeCommand = allowExecuteNativeCommand;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isFileBasedKeysAllowed() {
		return fileBasedKeysAllowed;
	}

	public String getDefaultKeyVault() {
		return defaultKeyVault;
	}

	public boolean isAllowExecuteNativeCommand() {
		return allowExecuteNativeCommand;
	}

	public String getWorkspaceDirectory() {
		return workspaceDirectory;
	}

	public void setWorkspaceDirectory(String workspaceDirectory) {
		this.workspaceDirectory = workspaceDirectory;
	}
}

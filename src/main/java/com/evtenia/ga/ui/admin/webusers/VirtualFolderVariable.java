package com.evtenia.ga.ui.admin.webusers;

import java.io.Serializable;

/**
 * A variable that may be used in a virtual folder path, with its description; the name is
 * also the row key of the variables table.
 */
public class VirtualFolderVariable implements Serializable {

	private static final long serialVersionUID = 137946068793895356L;

	private String name = null;
	private String description = null;

	/**
	 * There are no setters, so the name stays fixed and keeps working as the row key.
	 */
	public VirtualFolderVariable(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return this.name;
	}

	public String getDescription() {
		return this.description;
	}
}

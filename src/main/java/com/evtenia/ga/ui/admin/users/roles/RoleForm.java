package com.evtenia.ga.ui.admin.users.roles;

import java.io.Serializable;

/**
 * What the role pages show of a role: its id (0 for a role not saved yet), name and description.
 */
public class RoleForm implements Serializable {
	private static final long serialVersionUID = 4412387015023917285L;

	/**
	 * Only subclasses set these fields directly. id has no setter and stays 0 until one does.
	 */
	protected int id = 0;
	protected String name = null;
	protected String description = null;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}

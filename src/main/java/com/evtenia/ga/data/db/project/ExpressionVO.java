package com.evtenia.ga.data.db.project;

import java.io.Serializable;

/**
 * A saved expression of the project designer's expression wizard.
 */
public class ExpressionVO implements Serializable {

	/**
	 * Changing this value makes expressions serialized before the change fail to read back.
	 */
	private static final long serialVersionUID = 108474031026389606L;

	private int id = 0;
	private String name = null;
	private String description = null;

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}

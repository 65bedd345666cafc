package com.evtenia.ga.data.db;

import java.io.Serializable;

/**
 * The id, name and description of a record, for lists where only those are needed.
 */
public class BasicVO implements Serializable {

	/**
	 * Keep this fixed while the fields stay compatible, so that serialized copies can still be
	 * read.
	 */
	private static final long serialVersionUID = 680061726393401038L;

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
